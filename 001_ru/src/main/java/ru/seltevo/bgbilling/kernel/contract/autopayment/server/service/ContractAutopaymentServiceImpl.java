/*
 * Serves a billing module's contract autopayment operations as a web service, scoped by the
 * inherited moduleId. The enabled flag and the contract autopayment search go to a
 * ContractAutopaymentDao on the service's connection. Autopayment search and invocation go to a
 * module-specific AutopaymentManager, which is built by reflection on each call. The modes a
 * contract may choose are built from module setup values, whose keys are resolved through
 * ContractAutopaymentConf (the module name prefix plus the module's ModuleSetupKeys enum).
 * contractAutopaymentModeCheck rebuilds that mode list and throws unless the requested mode
 * matches an allowed one and its sums fall within the configured limits.
 */
package ru.seltevo.bgbilling.kernel.contract.autopayment.server.service;

import seltevo.billing.server.util.Config;

import jakarta.jws.WebService;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.Autopayment;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.AutopaymentMode;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.ContractAutopayment;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.ContractAutopaymentMode;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.service.ContractAutopaymentService;
import ru.seltevo.bgbilling.kernel.contract.autopayment.server.bean.AbstractAutopaymentManager;
import ru.seltevo.bgbilling.kernel.contract.autopayment.server.dao.ContractAutopaymentDao;
import ru.seltevo.bgbilling.kernel.module.server.ModuleCache;
import ru.seltevo.bgbilling.server.util.ModuleSetup;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.ParameterMapKey;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.SearchResult;

@WebService( endpointInterface = "ru.seltevo.bgbilling.kernel.contract.autopayment.common.service.ContractAutopaymentService" )
public class ContractAutopaymentServiceImpl
        extends AbstractService
        implements ContractAutopaymentService
{
    /**
     * Holds the DAO that getContractAutopaymentManager creates on this service's connection; every
     * DAO-backed method reaches it only through that getter.
     */
    private ContractAutopaymentDao contractAutopaymentDao;

    /**
     * Per-module configuration obtained through getSetup().getConfig(moduleId, ...), holding the
     * module name, the key prefix used by the getInt, getBoolean and getBigDecimal helpers, and
     * the module's setup-keys enum class.
     */
    public static class ContractAutopaymentConf
            extends Config
    {
        final String module;
        final String prefix;
        /**
         * Stays null when the reflective lookup fails; the value helpers pass it to
         * ServerUtils.getParameterMapKey as it is.
         */
        final Class<? extends ParameterMapKey> moduleSetupKeysClass;

        public ContractAutopaymentConf( int moduleId, ModuleSetup moduleSetup, Setup serverSetup )
        {
            String name = ModuleCache.getInstance().getModule( moduleId ).getName();
            this.module = name;
            // With module name "foo" the prefix is "foo.", so the suffix "autopayment.enable"
            // later becomes the key "FOO.AUTOPAYMENT.ENABLE".
            this.prefix = name + ".";
            Class<? extends ParameterMapKey> clazz = null;
            try
            {
                // The class name is built from the module name. For module "foo" it loads
                // ru.seltevo.bgbilling.modules.foo.server.bean.enums.ModuleSetupKeys, which must
                // implement ParameterMapKey or asSubclass throws.
                clazz = Class.forName( "ru.seltevo.bgbilling.modules." + name + ".server.bean.enums.ModuleSetupKeys" ).asSubclass( ParameterMapKey.class );
            }
            catch( Exception ex )
            {
                // Any failure here, such as a missing class or one that does not implement
                // ParameterMapKey, is only logged at debug level, and construction continues with
                // a null keys class.
                LogManager.getLogger().debug( ex.getMessage() );
            }
            this.moduleSetupKeysClass = clazz;
        }
    }

    /**
     * The SearchResult is created with the caller's period, page and sort, and the DAO fills it in
     * place for this module and contract before it is returned.
     */
    @Override
    public SearchResult<ContractAutopayment> searchContractAutopayment( int contractId, Period period, String[] sort, Page page )
            throws BGException
    {
        return tryReturn( () ->
        {
            SearchResult<ContractAutopayment> searchResult = new SearchResult<>( period, page, sort );

            getContractAutopaymentManager().searchContractAutopayment( searchResult, moduleId, contractId );

            return searchResult;
        } );
    }

    @Override
    public boolean isEnabled( int contractId )
            throws BGException
    {
        // Asks the DAO for the contract's flag within the current module.
        return tryReturn( () -> getContractAutopaymentManager().isEnabled( moduleId, contractId ) );
    }

    @Override
    public boolean setEnabled( int contractId, boolean enabled )
            throws BGException
    {
        // Passes the current userId with the change and returns whatever boolean the DAO reports.
        return tryReturn( () -> getContractAutopaymentManager().setEnabled( moduleId, contractId, enabled, userId ) );
    }

    @Override
    public List<ContractAutopaymentMode> contractAutopaymentModeList( int contractId )
            throws BGException
    {
        // Loads this module's configuration and module setup, then builds the list through the
        // private overload below.
        ContractAutopaymentConf contractAutopaymentConf = getSetup().getConfig( moduleId, ContractAutopaymentConf.class );
        return contractAutopaymentModeList( contractId, getSetup().getModuleSetup( moduleId ), contractAutopaymentConf );
    }

    /**
     * Returns null, not an empty list, when autopayment is switched off for the module or for this
     * contract. Otherwise it returns the allowed modes in the order week, month, auto, one entry
     * per mode whose enable key is true. That list can be empty when no mode is enabled.
     */
    private List<ContractAutopaymentMode> contractAutopaymentModeList( int contractId, ModuleSetup moduleSetup, ContractAutopaymentConf contractAutopaymentConf )
            throws BGException
    {
        // A key that cannot be resolved among the module's setup keys falls back to false, so the
        // module-wide switch is off unless it is configured.
        boolean autopaymentEnable = getBoolean( moduleSetup, contractAutopaymentConf, "autopayment.enable", false );

        if( !autopaymentEnable )
        {
            return null;
        }

        // Calls the public isEnabled, so the contract-level flag is read through the DAO inside
        // tryReturn.
        if(!isEnabled( contractId ))
         {
             return null;
         }

        List<ContractAutopaymentMode> result = new ArrayList<>();

        boolean autopaymentModeWeekEnable = getBoolean( moduleSetup, contractAutopaymentConf, "autopayment.mode.week.enable", false );

        if( autopaymentModeWeekEnable )
        {
            // Without configured values the weekly mode defaults to day 1 and sum 50, allowed
            // between 50 and 3000.
            ContractAutopaymentMode.ContractAutopaymentModePeriodic mode = new ContractAutopaymentMode.ContractAutopaymentModePeriodic()
                    .setMode( AutopaymentMode.WEEK )
                    .setDay( getInt( moduleSetup, contractAutopaymentConf, "autopayment.mode.week.day.default", 1 ) )
                    .setSum( getBigDecimal( moduleSetup, contractAutopaymentConf, "autopayment.mode.week.sum.default", BigDecimal.valueOf( 50 ) ) )
                    .setSumMin( getBigDecimal( moduleSetup, contractAutopaymentConf, "autopayment.mode.week.sum.min", BigDecimal.valueOf( 50 ) ) )
                    .setSumMax( getBigDecimal( moduleSetup, contractAutopaymentConf, "autopayment.mode.week.sum.max", BigDecimal.valueOf( 3000 ) ) );

            result.add( mode );
        }

        boolean autopaymentModeMonthEnable = getBoolean( moduleSetup, contractAutopaymentConf, "autopayment.mode.month.enable", false );

        if( autopaymentModeMonthEnable )
        {
            // The monthly mode uses the same defaults as the weekly one except that its upper
            // limit defaults to 10000.
            ContractAutopaymentMode.ContractAutopaymentModePeriodic mode = new ContractAutopaymentMode.ContractAutopaymentModePeriodic()
                    .setMode( AutopaymentMode.MONTH )
                    .setDay( getInt( moduleSetup, contractAutopaymentConf, "autopayment.mode.month.day.default", 1 ) )
                    .setSum( getBigDecimal( moduleSetup, contractAutopaymentConf, "autopayment.mode.month.sum.default", BigDecimal.valueOf( 50 ) ) )
                    .setSumMin( getBigDecimal( moduleSetup, contractAutopaymentConf, "autopayment.mode.month.sum.min", BigDecimal.valueOf( 50 ) ) )
                    .setSumMax( getBigDecimal( moduleSetup, contractAutopaymentConf, "autopayment.mode.month.sum.max", BigDecimal.valueOf( 10000 ) ) );

            result.add( mode );
        }

        boolean autopaymentModeAutoEnable = getBoolean( moduleSetup, contractAutopaymentConf, "autopayment.mode.auto.enable", false );

        if( autopaymentModeAutoEnable )
        {
            // The auto mode defaults to caps of 500 per day (maximum 3000), 1000 per week (maximum
            // 5000) and 3000 per month (maximum 10000).
            ContractAutopaymentMode.ContractAutopaymentModeAuto mode = new ContractAutopaymentMode.ContractAutopaymentModeAuto()
                    .setDaySum( getBigDecimal( moduleSetup, contractAutopaymentConf, "autopayment.mode.auto.day.sum.default", BigDecimal.valueOf( 500 ) ) )
                    .setDaySumMax( getBigDecimal( moduleSetup, contractAutopaymentConf, "autopayment.mode.auto.day.sum.max", BigDecimal.valueOf( 3000 ) ) )
                    .setWeekSum( getBigDecimal( moduleSetup, contractAutopaymentConf, "autopayment.mode.auto.week.sum.default", BigDecimal.valueOf( 1000 ) ) )
                    .setWeekSumMax( getBigDecimal( moduleSetup, contractAutopaymentConf, "autopayment.mode.auto.week.sum.max", BigDecimal.valueOf( 5000 ) ) )
                    .setMonthSum( getBigDecimal( moduleSetup, contractAutopaymentConf, "autopayment.mode.auto.month.sum.default", BigDecimal.valueOf( 3000 ) ) )
                    .setMonthSumMax( getBigDecimal( moduleSetup, contractAutopaymentConf, "autopayment.mode.auto.month.sum.max", BigDecimal.valueOf( 10000 ) ) );

            result.add( mode );
        }

        return result;
    }

    /**
     * Returns normally only when the requested mode is permitted for the contract and its sums fit
     * the configured limits; every rejection is thrown as an exception.
     */
    @Override
    public void contractAutopaymentModeCheck( int contractId, ContractAutopaymentMode autopaymentMode )
            throws BGException
    {
        if(autopaymentMode == null)
        {
            throw new BGIllegalArgumentException( "autopaymentMode" );
        }

        if(autopaymentMode.getMode() == null)
        {
            throw new BGIllegalArgumentException( "autopaymentMode.mode" );
        }

        if(autopaymentMode.getMode() == null)
        {
            throw new BGIllegalArgumentException( "autopaymentMode.mode" );
        }

        // Builds the allowed modes from current setup; null here covers both the module switch and
        // the contract flag being off.
        List<ContractAutopaymentMode> contractAutopaymentModeList = contractAutopaymentModeList( contractId );

        if(contractAutopaymentModeList == null || contractAutopaymentModeList.size() == 0)
        {
            throw new BGMessageException( "Невозможно подключить автоплатеж для данного договора.","autopayment.disabled" );
        }

        // Matches on the mode enum alone; because each mode type is added to the list at most
        // once, this finds either the one configured entry or nothing.
        ContractAutopaymentMode authorizedMode = contractAutopaymentModeList.stream().filter( item->(item.getMode() == autopaymentMode.getMode()) ).findFirst().orElse( null );

        if( authorizedMode == null )
        {
            throw new BGMessageException( "Невозможно подключить автоплатеж данного типа.", "autopaymentMode.mode.error" );
        }

        switch(autopaymentMode.getMode())
        {
            case WEEK:
            case MONTH:
            {
                // Both casts assume a WEEK or MONTH mode is carried by the periodic subclass; a
                // request of another subclass with such a mode would fail here with
                // ClassCastException.
                ContractAutopaymentMode.ContractAutopaymentModePeriodic periodicRequested = (ContractAutopaymentMode.ContractAutopaymentModePeriodic) autopaymentMode;
                ContractAutopaymentMode.ContractAutopaymentModePeriodic periodicAuthorized = (ContractAutopaymentMode.ContractAutopaymentModePeriodic) authorizedMode;

                if(periodicRequested.getSum() == null)
                {
                    throw new BGIllegalArgumentException( "autopaymentMode.sum" );
                }

                // Both bounds are inclusive and compareTo ignores scale. With limits 50 to 3000,
                // sums of 50.00 and 3000 pass, while 49.99 and 3000.01 are rejected.
                if( periodicAuthorized.getSumMin().compareTo( periodicRequested.getSum() ) > 0 || periodicAuthorized.getSumMax().compareTo( periodicRequested.getSum() ) < 0 )
                {
                    throw new BGMessageException( "Сумма должна быть в пределах от " + periodicAuthorized.getSumMin() + " до " + periodicAuthorized.getSumMax() + ".", "autopaymentMode.sum.range" );
                }

                break;
            }
            case AUTO:
            {
                // As in the periodic case, an AUTO mode is expected to arrive as the auto
                // subclass.
                ContractAutopaymentMode.ContractAutopaymentModeAuto autoRequested = (ContractAutopaymentMode.ContractAutopaymentModeAuto) autopaymentMode;
                ContractAutopaymentMode.ContractAutopaymentModeAuto autoAuthorized = (ContractAutopaymentMode.ContractAutopaymentModeAuto) authorizedMode;

                // all three limits must be set and positive
                if(
                        (autoRequested.getDaySum() == null || !(BigDecimal.ZERO.compareTo( autoRequested.getDaySum() ) < 0))
                        || (autoRequested.getWeekSum() == null || !(BigDecimal.ZERO.compareTo( autoRequested.getWeekSum() ) < 0))
                        || (autoRequested.getMonthSum() == null || !(BigDecimal.ZERO.compareTo( autoRequested.getMonthSum() ) < 0))
                  )
                {
                    throw new BGMessageException( "Укажите ограничения.", "autopaymentMode.auto.sum.empty" );
                }

                // Each cap is inclusive. With a daily maximum of 3000, a daily sum of 3000 passes
                // and 3000.01 is rejected. The weekly and monthly checks below follow the same
                // rule.
                if(autoRequested.getDaySum() != null)
                {

                    if(autoAuthorized.getDaySumMax().compareTo( autoRequested.getDaySum() ) < 0)
                    {
                        throw new BGMessageException( "Сумма ограничения за день должна быть до " + autoAuthorized.getDaySumMax() + ".", "autopaymentMode.auto.day.sum" );
                    }
                }

                if(autoRequested.getWeekSum() != null)
                {
                    if(autoAuthorized.getWeekSumMax().compareTo( autoRequested.getWeekSum() ) < 0)
                    {
                        throw new BGMessageException( "Сумма ограничения за неделю должна быть до " + autoAuthorized.getWeekSumMax() + ".", "autopaymentMode.auto.week.sum" );
                    }
                }
                
                if(autoRequested.getMonthSum() != null)
                {
                    if(autoAuthorized.getMonthSumMax().compareTo( autoRequested.getMonthSum() ) < 0)
                    {
                        throw new BGMessageException( "Сумма ограничения за месяц должна быть до " + autoAuthorized.getMonthSumMax() + ".", "autopaymentMode.auto.month.sum" );
                    }
                }

                break;
            }
            default:
                // A mode outside WEEK, MONTH and AUTO is reported as an illegal argument, even
                // though it passed the list match above.
                throw new BGIllegalArgumentException( "autopaymentMode.mode" );
        }

    }

    /**
     * Builds a fresh module-specific manager on each call. The class
     * ru.seltevo.bgbilling.modules.<module>.server.bean.AutopaymentManager must have a public
     * (Connection, int) constructor and extend AbstractAutopaymentManager.
     */
    private AbstractAutopaymentManager newAutopaymentManager()
            throws BGException
    {
        return tryReturn( () ->
        {
            // The manager receives this service's connection and moduleId. A missing class, a
            // missing constructor or a failed cast surfaces from inside tryReturn.
            final ContractAutopaymentConf contractAutopaymentConf = getSetup().getConfig( moduleId, ContractAutopaymentConf.class );
            return (AbstractAutopaymentManager) Class.forName( "ru.seltevo.bgbilling.modules." + contractAutopaymentConf.module + ".server.bean.AutopaymentManager" )
                    .getConstructor( Connection.class, int.class ).newInstance( getConnection(), moduleId );
        } );
    }

    @Override
    public SearchResult<Autopayment> autopaymentSearch( int contractId, Period period, String[] sort, Page page )
            throws BGException
    {
        // Zero or negative contract ids are rejected before tryReturn runs, so this exception is
        // thrown directly.
        if( contractId <= 0 )
        {
            throw new BGIllegalArgumentException();
        }

        return tryReturn( () ->
        {
            // A new manager is built for this single search; the search fills searchResult in
            // place.
            AbstractAutopaymentManager autopaymentManager = newAutopaymentManager();
            SearchResult<Autopayment> searchResult = new SearchResult<>( period, page, sort );

            autopaymentManager.searchAutopayment( searchResult, contractId );
            return searchResult;
        } );
    }

    @Override
    public void autopaymentInvoke( int contractId, BigDecimal amount )
            throws BGException
    {
        tryCall( () ->
        {
            // Unlike autopaymentSearch, the id check here runs inside tryCall.
            if( contractId <= 0 )
            {
                throw new BGIllegalArgumentException();
            }
            final AbstractAutopaymentManager autopaymentManager = newAutopaymentManager();
            // The amount is handed to the module manager as given; this method does not check it.
            autopaymentManager.invokeAutopayment( contractId, amount );
        } );
    }

    private ContractAutopaymentDao getContractAutopaymentManager()
    {
        return Optional.ofNullable( contractAutopaymentDao ).orElse( contractAutopaymentDao = new ContractAutopaymentDao( getConnection() ) );
    }

    /**
     * Builds the upper-cased key from prefix and suffix, for example
     * "FOO.AUTOPAYMENT.MODE.WEEK.DAY.DEFAULT". It uses the module setup value when that key
     * resolves to a ParameterMapKey, and otherwise returns defaultValue.
     */
    private int getInt(ModuleSetup moduleSetup, ContractAutopaymentConf contractAutopaymentConf, String suffix, int defaultValue)
    {
        String key = (contractAutopaymentConf.prefix + suffix).toUpperCase();
        return Optional.ofNullable( ServerUtils.getParameterMapKey( contractAutopaymentConf.moduleSetupKeysClass, key ) )
                .map( parameterKey -> moduleSetup.getInt( parameterKey ) )
                .orElse( defaultValue );
    }

    /**
     * Same key lookup as getInt, but reads a boolean from the module setup and falls back to
     * defaultValue only when the key does not resolve.
     */
    private boolean getBoolean( ModuleSetup moduleSetup, ContractAutopaymentConf contractAutopaymentConf, String suffix, boolean defaultValue )
    {
        String key = (contractAutopaymentConf.prefix + suffix).toUpperCase();
        return Optional.ofNullable( ServerUtils.getParameterMapKey( contractAutopaymentConf.moduleSetupKeysClass, key ) )
                .map( parameterKey -> moduleSetup.getBoolean( parameterKey ) )
                .orElse( defaultValue );
    }

    /**
     * Because Optional.map turns a null result into an empty Optional, defaultValue is returned
     * both when the key does not resolve and when moduleSetup.getBigDecimal yields null.
     */
    private BigDecimal getBigDecimal( ModuleSetup moduleSetup, ContractAutopaymentConf contractAutopaymentConf, String suffix, BigDecimal defaultValue )
    {
        String key = (contractAutopaymentConf.prefix + suffix).toUpperCase();
        return Optional.ofNullable( ServerUtils.getParameterMapKey( contractAutopaymentConf.moduleSetupKeysClass, key ) )
                .map( parameterKey -> moduleSetup.getBigDecimal( parameterKey ) )
                .orElse( defaultValue );
    }

}
