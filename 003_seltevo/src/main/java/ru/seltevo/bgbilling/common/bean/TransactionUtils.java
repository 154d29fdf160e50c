/*
 * Reads per-module settings whose keys are built from an uppercased prefix plus a fixed suffix,
 * and either copies sum limits and autopayment options into a data map or checks a payment sum
 * against those limits. setAutopaymentData is the entry point for autopayment: it checks that both
 * the module and the contract allow autopayment, then runs four mode helpers that share one
 * Preferences object. Most lookups sit in try blocks that swallow failures, so a missing key
 * leaves map entries absent instead of aborting the caller.
 */
package ru.seltevo.bgbilling.common.bean;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.Map;

import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.Autopayment;
import ru.seltevo.bgbilling.kernel.contract.autopayment.server.bean.AbstractAutopaymentManager;
import ru.seltevo.bgbilling.kernel.contract.autopayment.server.dao.ContractAutopaymentDao;
import ru.seltevo.bgbilling.server.util.ModuleSetup;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.ParameterMapKey;
import ru.seltevo.common.Preferences;
import ru.seltevo.common.Utils;

public class TransactionUtils {

    /**
     * Puts the formatted minimum and maximum under sumMin and sumMax; any failure to resolve a key
     * or read a value silently skips the entries not yet written.
     */
    public static void setMinMaxSum( ModuleSetup moduleSetup, Map<String, Object> dataMap, String prefix, Class<? extends ParameterMapKey> moduleSetupKeysClass ) {
        try {
            // For prefix "card" this resolves the key named CARD_SUM_MIN in moduleSetupKeysClass,
            // and the next line resolves CARD_SUM_MAX.
            ParameterMapKey sumMin = ServerUtils.getParameterMapKey( moduleSetupKeysClass, prefix.toUpperCase() + "_SUM_MIN" );
            ParameterMapKey sumMax = ServerUtils.getParameterMapKey( moduleSetupKeysClass, prefix.toUpperCase() + "_SUM_MAX" );
            dataMap.put( "sumMin", Utils.formatBigDecimalSumm( moduleSetup.getBigDecimal( sumMin ) ) );
            dataMap.put( "sumMax", Utils.formatBigDecimalSumm( moduleSetup.getBigDecimal( sumMax ) ) );
        }
        catch( Exception ignore ) {
        }
    }

    /**
     * Throws BGMessageException tagged amount.invalid unless the sum is positive and lies between
     * the bounds inclusive; with minimum 10 and maximum 1000, 5 and 1500 are rejected while 500
     * passes.
     */
    public static void checkMinMaxSum( ModuleSetup moduleSetup, BigDecimal sum, String prefix, Class<? extends ParameterMapKey> moduleSetupKeysClass ) throws BGMessageException {
        // A bound that can't be read keeps its zero default: a zero maximum rejects every positive
        // sum, and a zero minimum leaves only the positivity check.
        BigDecimal sumMin = BigDecimal.ZERO;
        BigDecimal sumMax = BigDecimal.ZERO;
        try {
            sumMin = moduleSetup.getBigDecimal( ServerUtils.getParameterMapKey( moduleSetupKeysClass, prefix.toUpperCase() + "_SUM_MIN" ) );
            sumMax = moduleSetup.getBigDecimal( ServerUtils.getParameterMapKey( moduleSetupKeysClass, prefix.toUpperCase() + "_SUM_MAX" ) );
        }
        catch( Exception ignore ) {
        }
        if( sum.compareTo( BigDecimal.ZERO ) <= 0 || sum.compareTo( sumMin ) < 0 || sum.compareTo( sumMax ) > 0 ) {
            throw new BGMessageException( "Некорректно введена сумма!", "amount.invalid" );
        }
    }

    /**
     * Takes the module's setup from the global Setup and fills the map only when the module flag
     * <PREFIX>_AUTOPAYMENT_ENABLE is true and the DAO reports autopayment enabled for this
     * contract and module; otherwise the map stays untouched.
     */
    public static void setAutopaymentData( int moduleId, int contractId, Map<String, Object> dataMap, Connection con, String prefix, AbstractAutopaymentManager autopaymentManager, Class<? extends ParameterMapKey> moduleSetupKeysClass ) throws Exception {
        ModuleSetup moduleSetup = Setup.getSetup().getModuleSetup( moduleId );

        boolean autopaymentEnable = moduleSetup.getBoolean( ServerUtils.getParameterMapKey( moduleSetupKeysClass, prefix.toUpperCase() + "_AUTOPAYMENT_ENABLE" ) );
        // The && short-circuits, so the database query runs only when the module flag is on.
        if( autopaymentEnable && ContractAutopaymentDao.isContractAutopaymentEnabled( con, moduleId, contractId ) ) {
            Autopayment autopayment = autopaymentManager.getCurrentAutopayment( contractId );
            // Shared by the four helpers below; only setAutopaymentEnabled fills it from the
            // stored mode data, so it must run first for the week, month and auto helpers to see
            // stored values.
            Preferences autopaymentModePreferences = new Preferences();

            setAutopaymentEnabled( moduleSetup, dataMap, autopayment, autopaymentModePreferences, prefix, moduleSetupKeysClass );
            // The week, month and auto helpers read their enable flags outside their try blocks,
            // so a failure there propagates out of this method.
            setAutopaymentModeWeek( moduleSetup, dataMap, autopayment, autopaymentModePreferences, prefix, moduleSetupKeysClass );
            setAutopaymentModeMonth( moduleSetup, dataMap, autopayment, autopaymentModePreferences, prefix, moduleSetupKeysClass );
            setAutopaymentModeAuto( moduleSetup, dataMap, autopayment, autopaymentModePreferences, prefix, moduleSetupKeysClass );
        }
    }

    /**
     * Sets autopayment.enable to true and autopayment.mode to the mode code of the given
     * autopayment, or to <PREFIX>_AUTOPAYMENT_MODE_DEFAULT when the contract has none.
     */
    public static void setAutopaymentEnabled( ModuleSetup moduleSetup, Map<String, Object> dataMap, Autopayment autopayment, Preferences autopaymentModePreferences, String prefix, Class<? extends ParameterMapKey> moduleSetupKeysClass ) {
        try {
            // If this default can't be read, everything below is skipped: neither map entry is
            // written and the preferences stay empty, so the later helpers use module defaults
            // even for a stored autopayment.
            int autopaymentMode = moduleSetup.getInt( ServerUtils.getParameterMapKey( moduleSetupKeysClass, prefix.toUpperCase() + "_AUTOPAYMENT_MODE_DEFAULT" ) );
            if( autopayment != null )
            {
                autopaymentMode = autopayment.getMode().getCode();
                // Mode data is parsed as newline-separated entries into the shared preferences,
                // where the later helpers look up keys such as autopayment.mode.week.day.
                autopaymentModePreferences.loadData( autopayment.getModeData(), "\n" );
            }
            dataMap.put( "autopayment.enable", true );
            dataMap.put( "autopayment.mode", autopaymentMode );
        }
        catch( Exception ignore ) {
        }
    }

    /**
     * Always records the week enable flag; when it is true, it adds the weekly day and sum,
     * starting from module values and taking stored mode data when an autopayment exists.
     */
    public static void setAutopaymentModeWeek( ModuleSetup moduleSetup, Map<String, Object> dataMap, Autopayment autopayment, Preferences autopaymentModePreferences, String prefix, Class<? extends ParameterMapKey> moduleSetupKeysClass ) {
        boolean autopaymentModeWeekEnable = moduleSetup.getBoolean( ServerUtils.getParameterMapKey( moduleSetupKeysClass, prefix.toUpperCase() + "_AUTOPAYMENT_MODE_WEEK_ENABLE" ) );
        dataMap.put( "autopayment.mode.week.enable", autopaymentModeWeekEnable );
        if( autopaymentModeWeekEnable ) {
            try {
                ParameterMapKey keyWeekDayDefault = ServerUtils.getParameterMapKey( moduleSetupKeysClass, prefix.toUpperCase() + "_AUTOPAYMENT_MODE_WEEK_DAY_DEFAULT" );
                int autopaymentWeekDay = moduleSetup.getInt( keyWeekDayDefault );
                ParameterMapKey keyWeekSumMin = ServerUtils.getParameterMapKey( moduleSetupKeysClass, prefix.toUpperCase() + "_AUTOPAYMENT_MODE_WEEK_SUM_MIN" );
                ParameterMapKey keyWeekSumMax = ServerUtils.getParameterMapKey( moduleSetupKeysClass, prefix.toUpperCase() + "_AUTOPAYMENT_MODE_WEEK_SUM_MAX" );
                // The starting weekly sum is the configured minimum; with WEEK_SUM_MIN at 100 and
                // no stored autopayment, autopayment.mode.week.sum becomes 100.
                BigDecimal autopaymentWeekSum = moduleSetup.getBigDecimal( keyWeekSumMin );

                if( autopayment != null )
                {
                    // The module values are passed as the fallbacks for these preference lookups.
                    autopaymentWeekDay = autopaymentModePreferences.getInt( "autopayment.mode.week.day", autopaymentWeekDay );
                    autopaymentWeekSum = autopaymentModePreferences.getBigDecimal( "autopayment.mode.week.sum", autopaymentWeekSum );
                }

                dataMap.put( "autopayment.mode.week.day", autopaymentWeekDay );
                dataMap.put( "autopayment.mode.week.sum", autopaymentWeekSum );
                // The bounds are read again from the setup, so they always reflect configuration
                // and never the contract's stored sum.
                dataMap.put( "autopayment.mode.week.sum.min", moduleSetup.getBigDecimal( keyWeekSumMin ) );
                dataMap.put( "autopayment.mode.week.sum.max", moduleSetup.getBigDecimal( keyWeekSumMax ) );
            }
            catch( Exception ignore ) {
            }
        }
    }

    /**
     * Follows the week helper for the monthly day and sum, under month keys.
     */
    public static void setAutopaymentModeMonth( ModuleSetup moduleSetup, Map<String, Object> dataMap, Autopayment autopayment, Preferences autopaymentModePreferences, String prefix, Class<? extends ParameterMapKey> moduleSetupKeysClass ) {
        boolean autopaymentModeMonthEnable = moduleSetup.getBoolean( ServerUtils.getParameterMapKey( moduleSetupKeysClass, prefix.toUpperCase() + "_AUTOPAYMENT_MODE_MONTH_ENABLE" ) );
        dataMap.put( "autopayment.mode.month.enable", autopaymentModeMonthEnable );
        if( autopaymentModeMonthEnable ) {
            try {
                ParameterMapKey keyMonthDayDefault = ServerUtils.getParameterMapKey( moduleSetupKeysClass, prefix.toUpperCase() + "_AUTOPAYMENT_MODE_MONTH_DAY_DEFAULT" );
                int autopaymentMonthDay = moduleSetup.getInt( keyMonthDayDefault );
                ParameterMapKey keyMonthSumMin = ServerUtils.getParameterMapKey( moduleSetupKeysClass, prefix.toUpperCase() + "_AUTOPAYMENT_MODE_MONTH_SUM_MIN" );
                ParameterMapKey keyMonthSumMax = ServerUtils.getParameterMapKey( moduleSetupKeysClass, prefix.toUpperCase() + "_AUTOPAYMENT_MODE_MONTH_SUM_MAX" );
                BigDecimal autopaymentMonthSum = moduleSetup.getBigDecimal( keyMonthSumMin );

                if( autopayment != null )
                {
                    autopaymentMonthDay = autopaymentModePreferences.getInt( "autopayment.mode.month.day", autopaymentMonthDay );
                    autopaymentMonthSum = autopaymentModePreferences.getBigDecimal( "autopayment.mode.month.sum", autopaymentMonthSum );
                }

                dataMap.put( "autopayment.mode.month.day", autopaymentMonthDay );
                dataMap.put( "autopayment.mode.month.sum", autopaymentMonthSum );
                // These two bounds are read with getInt, so the map holds integers here while the
                // month sum itself stays a BigDecimal.
                dataMap.put( "autopayment.mode.month.sum.min", moduleSetup.getInt( keyMonthSumMin ) );
                dataMap.put( "autopayment.mode.month.sum.max", moduleSetup.getInt( keyMonthSumMax ) );
            }
            catch( Exception ignore ) {
            }
        }
    }

    /**
     * Records the auto-mode enable flag and, when it is set, day, week and month sums with their
     * configured maxima; stored mode data can replace the three sums but never the maxima.
     */
    public static void setAutopaymentModeAuto( ModuleSetup moduleSetup, Map<String, Object> dataMap, Autopayment autopayment, Preferences autopaymentModePreferences, String prefix, Class<? extends ParameterMapKey> moduleSetupKeysClass ) {
        boolean autopaymentModeAutoEnable = moduleSetup.getBoolean( ServerUtils.getParameterMapKey( moduleSetupKeysClass, prefix.toUpperCase() + "_AUTOPAYMENT_MODE_AUTO_ENABLE" ) );
        dataMap.put( "autopayment.mode.auto.enable", autopaymentModeAutoEnable );
        if( autopaymentModeAutoEnable ) {
            try {
                // The three sums start from the module's *_SUM_DEFAULT keys; the maxima below are
                // read with getInt.
                BigDecimal autopaymentAutoDaySum = moduleSetup.getBigDecimal( ServerUtils.getParameterMapKey( moduleSetupKeysClass, prefix.toUpperCase() + "_AUTOPAYMENT_MODE_AUTO_DAY_SUM_DEFAULT" ) );
                BigDecimal autopaymentAutoWeekSum = moduleSetup.getBigDecimal( ServerUtils.getParameterMapKey( moduleSetupKeysClass, prefix.toUpperCase() + "_AUTOPAYMENT_MODE_AUTO_WEEK_SUM_DEFAULT" ) );
                BigDecimal autopaymentAutoMonthSum = moduleSetup.getBigDecimal( ServerUtils.getParameterMapKey( moduleSetupKeysClass, prefix.toUpperCase() + "_AUTOPAYMENT_MODE_AUTO_MONTH_SUM_DEFAULT" ) );

                if( autopayment != null )
                {
                    autopaymentAutoDaySum = autopaymentModePreferences.getBigDecimal( "autopayment.mode.auto.day.sum", autopaymentAutoDaySum );
                    autopaymentAutoWeekSum = autopaymentModePreferences.getBigDecimal( "autopayment.mode.auto.week.sum", autopaymentAutoWeekSum );
                    autopaymentAutoMonthSum = autopaymentModePreferences.getBigDecimal( "autopayment.mode.auto.month.sum", autopaymentAutoMonthSum );
                }

                dataMap.put( "autopayment.mode.auto.day.sum", autopaymentAutoDaySum );
                dataMap.put( "autopayment.mode.auto.day.sum.max", moduleSetup.getInt( ServerUtils.getParameterMapKey( moduleSetupKeysClass, prefix.toUpperCase() + "_AUTOPAYMENT_MODE_AUTO_DAY_SUM_MAX" ) ) );
                dataMap.put( "autopayment.mode.auto.week.sum", autopaymentAutoWeekSum );
                dataMap.put( "autopayment.mode.auto.week.sum.max", moduleSetup.getInt( ServerUtils.getParameterMapKey( moduleSetupKeysClass, prefix.toUpperCase() + "_AUTOPAYMENT_MODE_AUTO_WEEK_SUM_MAX" ) ) );
                dataMap.put( "autopayment.mode.auto.month.sum", autopaymentAutoMonthSum );
                dataMap.put( "autopayment.mode.auto.month.sum.max", moduleSetup.getInt( ServerUtils.getParameterMapKey( moduleSetupKeysClass, prefix.toUpperCase() + "_AUTOPAYMENT_MODE_AUTO_MONTH_SUM_MAX" ) ) );
            }
            catch( Exception ignore ) {
            }
        }
    }

    public static void doAutopayment( ParameterMap moduleSetup, String prefix, Class<?> constantsClass ) {
    }
}
