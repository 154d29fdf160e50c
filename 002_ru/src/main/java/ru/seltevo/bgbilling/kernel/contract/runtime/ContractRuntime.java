/*
 * Holds the in-memory state of one contract: title, mode, status, groups, links to super and
 * dependent sub contracts, and date-based lists of statuses, tariff options and product periods.
 * The object is itself a reentrant lock. Its public lock methods first take its own lock and then,
 * if a super contract is linked, that contract's lock, releasing in reverse order. internalLock
 * and the loaders take only the own lock. The date-based lists cover moments from periodDataStart
 * on; a getter asked about an earlier moment reloads all of them from the first day of that
 * moment's month. Module id sets are loaded lazily and shared between contracts through a bounded
 * static cache.
 */
package ru.seltevo.bgbilling.kernel.contract.runtime;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.base.server.DefaultContext;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractStatusDao;
import ru.seltevo.bgbilling.kernel.contract.api.server.dao.ContractModuleDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.ConvergenceBalance;
import ru.seltevo.bgbilling.kernel.contract.balance.server.ConvergenceBalanceManager;
import ru.seltevo.bgbilling.kernel.contract.status.common.bean.ContractStatus;
import ru.seltevo.bgbilling.kernel.contract.status.server.ContractStatusList2;
import ru.seltevo.bgbilling.kernel.tariff.option.server.bean.ContractTariffOptionDao;
import ru.seltevo.bgbilling.kernel.tariff.option.server.bean.ContractTariffOptionList;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.sql.ConnectionSet;
import ru.seltevo.common.util.CheckReentrantLock;
import ru.seltevo.common.worker.ThreadContext;
import ru.seltevo.oss.systems.inventory.product.common.bean.ProductPeriod;
import ru.seltevo.oss.systems.inventory.product.common.event.ProductPeriodModifiedEvent;
import ru.seltevo.oss.systems.inventory.product.server.ProductPeriodRuntimeList;
import ru.seltevo.oss.systems.inventory.product.server.bean.ProductPeriodDao;

/**
 * Оперативные данные по договору.
 */
public class ContractRuntime
    extends CheckReentrantLock
{
    private static final Logger logger = LogManager.getLogger();

    public final int contractId;

    volatile String contractTitle;
    private volatile int superContractId = 0;
    volatile int independentSuperContractId = 0;
    /**
     * When this is set, the public lock, tryLock and unlock methods also act on this contract's
     * lock chain.
     */
    private volatile ContractRuntime superContract;
    /**
     * Null when there are no dependent sub contracts; setDependSubContractIds never stores an
     * empty array.
     */
    private volatile int[] dependSubContractIds;
    volatile int contractMode;
    volatile byte faceType;
    volatile Period period;
    volatile int contractStatus;
    volatile long contractGroups;
    volatile List<Integer> contractLabelIds;
    volatile int domainId;

    // начало периода, с которого загружены данные; более ранние даты требуют догрузки
    private volatile long periodDataStart = Long.MAX_VALUE;

    volatile ContractStatusList2 contractStatuses;
    /**
     * Starts as an empty list. The other date-based lists stay null until the first load.
     */
    volatile ContractTariffOptionList tariffOptions = new ContractTariffOptionList( new ArrayList<>() );

    // продукты договора без привязки к лицевому счёту
    volatile ProductPeriodRuntimeList contractProductPeriodItemList;
    // все продукты
    volatile ProductPeriodRuntimeList productPeriodItemList;

    volatile Set<Integer> moduleIds;
    
    boolean isSuper = false;
    

    public boolean isSuper()
    {
        return isSuper;
    }

    public void setSuper( boolean isSuper )
    {
        this.isSuper = isSuper;
    }

    protected ContractRuntime( final int contractId )
    {
        this.contractId = contractId;
    }

    /**
     * Takes only this contract's own lock, skipping the overridden lock that would also take the
     * super contract.
     */
    final void internalLock()
    {
        super.lock();
    }

    final void internalUnlock()
    {
        super.unlock();
    }

    @Override
    public void lock()
    {
        // The own lock is taken first. Because superContract.lock() is the overridden method, it
        // in turn locks that contract's own super, so the whole chain upward is held.
        super.lock();
        // The field is read once into a local so that lock and unlock act on the same super
        // contract even if setSuperContract runs concurrently. The super is taken together with its
        // own chain, matching unlock and tryLock.
        final ContractRuntime superContract = this.superContract;
        if( superContract != null )
        {
            try
            {
                superContract.lock();
            }
            catch( RuntimeException ex )
            {
                // If locking the super fails, the own lock is released before rethrowing, so the
                // caller holds neither lock instead of only one.
                super.unlock();
                throw ex;
            }
        }
    }

    @Override
    public final boolean tryLock()
    {
        // Never blocks. If the super cannot be taken, the own lock is dropped again, so the caller
        // holds either the whole chain or nothing.
        if( !super.tryLock() )
            return false;

        final ContractRuntime superContract = this.superContract;
        if( superContract != null && !superContract.tryLock() )
        {
            super.unlock();
            return false;
        }

        return true;
    }

    @Override
    public final boolean tryLock( final long timeout, final TimeUnit unit )
        throws InterruptedException
    {
        if( !super.tryLock( timeout, unit ) )
        {
            return false;
        }

        final ContractRuntime superContract = this.superContract;
        if( superContract != null )
        {
            try
            {
                // The same timeout is given to each step. With a 5 second timeout and one super,
                // the call can wait up to about 10 seconds in total.
                if( superContract.tryLock( timeout, unit ) )
                    return true;
                super.unlock();
                return false;
            }
            catch( InterruptedException e )
            {
                super.unlock();
                throw e;
            }
        }
        return true;
    }

    @Override
    public final void tryLockEx( final long timeout, final TimeUnit unit )
        throws InterruptedException
    {
        super.tryLockEx( timeout, unit );

        final ContractRuntime superContract = this.superContract;
        if( superContract != null )
        {
            try
            {
                // Both a checked and an unchecked failure from the super release the own lock
                // before rethrowing.
                superContract.tryLockEx( timeout, unit );
            }
            catch( InterruptedException e )
            {
                super.unlock();
                throw e;
            }
            catch( RuntimeException e )
            {
                super.unlock();
                throw e;
            }
        }
    }

    @Override
    public void unlock()
    {
        // The super is released before the own lock, the reverse of the order in which lock takes
        // them.
        final ContractRuntime superContract = this.superContract;
        if( superContract != null )
            superContract.unlock();
        super.unlock();
    }

    public void setSuperContract( final ContractRuntime superContractRuntime )
    {
        // The link is changed under the own lock only, so it cannot change while another thread
        // holds this contract locked. The argument must not be null, because its id is read.
        super.lock();
        try
        {
            this.superContractId = superContractRuntime.contractId;
            this.superContract = superContractRuntime;
        }
        finally
        {
            super.unlock();
        }
    }

    void setDependSubContractIds( final String dependSubContractIdsString )
    {
        // A null or empty string, or one that parses to no ids, leaves the field null. A string
        // that parses to two ids gives an array of length two.
        if( Utils.notEmptyString( dependSubContractIdsString ) )
        {
            final List<Integer> dependSubContractIds = Utils.toIntegerList( dependSubContractIdsString );
            if( dependSubContractIds.size() > 0 )
            {
                final int size = dependSubContractIds.size();
                this.dependSubContractIds = new int[size];
                for( int i = 0; i < size; ++i )
                    this.dependSubContractIds[i] = dependSubContractIds.get( i );
            }
            else
            {
                this.dependSubContractIds = null;
            }
        }
        else
        {
            this.dependSubContractIds = null;
        }
    }

    public int getSuperContractId()
    {
        return superContractId;
    }

    public long getContractGroups()
    {
        return contractGroups;
    }

    public List<Integer> getContractLabelIds()
    {
        return contractLabelIds;
    }

    public int getDomainId()
    {
        return domainId;
    }

    public int[] getDependSubContractIds()
    {
        // Returns the array stored in the field itself, so changes made by a caller affect this
        // object.
        return dependSubContractIds;
    }

    public ContractTariffOptionList getTariffOptions( final Date date )
        throws BGException
    {
        return getTariffOptions( date.getTime() );
    }

    public void setPeriodDataStart( long periodDataStart )
    {
        this.periodDataStart = periodDataStart;
    }

    public ContractTariffOptionList getTariffOptions( final long millis )
        throws BGException
    {
        if( logger.isDebugEnabled() )
        {
            logger.debug( "getTariffOptions: millis={}; periodDataStart={}; tariffOptions.size()={}",
                millis, periodDataStart, tariffOptions != null ? tariffOptions.size() : "null" );
        }
        // Fast path without locking. periodDataStart starts at Long.MAX_VALUE, so the first call
        // on a fresh object always goes on to load.
        if( millis >= periodDataStart )
            return tariffOptions;
        super.lock();
        try
        {
            // load replaces all four date-based lists, not only the tariff options, and moves
            // periodDataStart back.
            load( millis );
            return tariffOptions;
        }
        finally
        {
            super.unlock();
        }
    }

    public ContractStatusList2 getContractStatuses( final Date date )
        throws BGException
    {
        return getContractStatuses( date.getTime() );
    }

    private ContractStatusList2 getContractStatuses( final long millis )
        throws BGException
    {
        if( millis >= periodDataStart )
            return contractStatuses;
        super.lock();
        try
        {
            load( millis );
            return contractStatuses;
        }
        finally
        {
            super.unlock();
        }
    }

    public ProductPeriodRuntimeList getContractProductPeriods( final Date date )
        throws BGException
    {
        return getContractProductPeriods( date.getTime() );
    }

    public ProductPeriodRuntimeList getContractProductPeriods( final long millis )
        throws BGException
    {
        if( millis >= periodDataStart )
            return contractProductPeriodItemList;
        super.lock();
        try
        {
            load( millis );
            return contractProductPeriodItemList;
        }
        finally
        {
            super.unlock();
        }
    }

    public ProductPeriodRuntimeList getProductPeriods( final Date date )
        throws BGException
    {
        return getProductPeriods( date.getTime() );
    }

    public ProductPeriodRuntimeList getProductPeriods( final long millis )
        throws BGException
    {
        if( millis >= periodDataStart )
            return productPeriodItemList;
        super.lock();
        try
        {
            load( millis );
            return productPeriodItemList;
        }
        finally
        {
            super.unlock();
        }
    }

    void updateProductPeriods( final ProductPeriodModifiedEvent e )
    {
        // The caller must already hold this contract's lock.
        assert isHeldByCurrentThread();

        // Does nothing while the product lists have not been loaded.
        if( productPeriodItemList != null )
        {
            // A non-null new end time means the period was changed, and it is updated with its new
            // bounds. A null end time means it was removed, and it is matched by its old bounds.
            if( e.getNewProductPeriodTimeTo() != null )
            {
                productPeriodItemList = productPeriodItemList.update( e.getProductSpecId(), e.getProductId(),
                    e.getProductPeriodId(),
                    e.getNewProductPeriodTimeFrom(), e.getNewProductPeriodTimeTo(), e.getProlongationTime() );
                // Account id 0 marks a product not tied to an account, so it is also applied to
                // the contract-only list.
                if( e.getAccountId() == 0 )
                {
                    contractProductPeriodItemList = contractProductPeriodItemList.update( e.getProductSpecId(), e.getProductId(),
                        e.getProductPeriodId(),
                        e.getNewProductPeriodTimeFrom(), e.getNewProductPeriodTimeTo(), e.getProlongationTime() );
                }
            }
            else
            {
                productPeriodItemList = productPeriodItemList.remove( e.getProductSpecId(), e.getProductId(),
                    e.getProductPeriodId(),
                    e.getOldProductPeriodTimeFrom(), e.getOldProductPeriodTimeTo(), e.getProlongationTime() );
                if( e.getAccountId() == 0 )
                {
                    contractProductPeriodItemList = contractProductPeriodItemList.remove( e.getProductSpecId(), e.getProductId(),
                        e.getProductPeriodId(),
                        e.getOldProductPeriodTimeFrom(), e.getOldProductPeriodTimeTo(), e.getProlongationTime() );
                }
            }
        }
    }

    public void updateProductPeriods( int accountId, int productSpecId, int productId, int productPeriodId,
        Date timeFrom, Date timeTo, Date prolongationTime )
    {
        assert isHeldByCurrentThread();
        // The lock is reentrant, so taking it again on top of the one already held only raises the
        // hold count, and unlock lowers it again.
        super.lock();
        try
        {
            productPeriodItemList = productPeriodItemList.update( productSpecId, productId, productPeriodId,
                timeFrom, timeTo, prolongationTime );
            if( accountId == 0 )
            {
                contractProductPeriodItemList = contractProductPeriodItemList.update( productSpecId, productId,
                    productPeriodId, timeFrom, timeTo, prolongationTime );
            }
        }
        finally
        {
            super.unlock();
        }
    }

    /**
     * Interns module id sets, keyed by their contents, so contracts with equal sets share one Set
     * instance.
     */
    private static ConcurrentMap<Set<Integer>, Set<Integer>> MODULEIDS_CACHE = new ConcurrentHashMap<Set<Integer>, Set<Integer>>( 64 );

    public Set<Integer> getModuleIds()
        throws Exception
    {
        Set<Integer> moduleIds = this.moduleIds;
        // A volatile read without locking; once loaded or set, the set is returned directly.
        if( moduleIds != null )
            return moduleIds;
        super.lock();
        try
        {
            final DefaultContext context = (DefaultContext)ThreadContext.get();
            final Connection con;
            // Uses the connection of the current thread context when there is one. Otherwise it
            // borrows a pooled connection, which is closed in the finally block; a context
            // connection is left open.
            if( context != null )
                con = context.getConnection();
            else
                con = Setup.getSetup().getDBConnectionFromPool();
            try
            {
                moduleIds = new ContractModuleDao( con ).getContractModuleSet( contractId );

                Set<Integer> cacheModuleIds = MODULEIDS_CACHE.get( moduleIds );
                if( cacheModuleIds == null )
                {
                    // Once the cache holds 128 entries, new sets are kept only on this contract
                    // and are not shared.
                    if( MODULEIDS_CACHE.size() < 128 )
                    {
                        // putIfAbsent returns an equal set that another thread may have inserted
                        // after the get. In that case that instance is used, so all contracts keep
                        // sharing one copy.
                        cacheModuleIds = MODULEIDS_CACHE.putIfAbsent( moduleIds, moduleIds );
                        if( cacheModuleIds != null )
                            moduleIds = cacheModuleIds;
                    }
                    this.moduleIds = moduleIds;
                }
                else
                    this.moduleIds = cacheModuleIds;
            }
            finally
            {
                if( context == null )
                    ServerUtils.closeConnection( con );
            }
            return moduleIds;
        }
        finally
        {
            super.unlock();
        }
    }

    void setModuleIds( Set<Integer> moduleIds )
    {
        // Applies the same interning as getModuleIds to a set supplied from outside.
        super.lock();
        try
        {
            Set<Integer> cacheModuleIds = MODULEIDS_CACHE.get( moduleIds );
            if( cacheModuleIds == null )
            {
                if( MODULEIDS_CACHE.size() < 128 )
                {
                    cacheModuleIds = MODULEIDS_CACHE.putIfAbsent( moduleIds, moduleIds );
                    if( cacheModuleIds != null )
                        moduleIds = cacheModuleIds;
                }
                this.moduleIds = moduleIds;
            }
            else
                this.moduleIds = cacheModuleIds;
        }
        finally
        {
            super.unlock();
        }
    }

    boolean isModuleIdsFetched()
    {
        // True once the set has been loaded or set; it never returns to null.
        return moduleIds != null;
    }

    private void load( final long millis )
        throws BGException
    {
        final DefaultContext context = (DefaultContext)ThreadContext.get();
        Connection con = null;
        try
        {
            con = context != null ? context.getConnection() : Setup.getSetup().getDBConnectionFromPool();
            final ProductPeriodDao productPeriodDao = new ProductPeriodDao( con, 0 );
            final ContractStatusDao contractStatusDao = new ContractStatusDao( con );
            final Calendar utilCalendar = new GregorianCalendar();
            utilCalendar.setTimeInMillis( millis );
            // The moment is reduced to the start of the first day of its month. For example, 14:30
            // on the 17th becomes the 1st of the same month at 00:00, in the calendar's default
            // time zone, so a whole month is loaded.
            TimeUtils.clear_HOUR_MIN_MIL_SEC( utilCalendar );
            utilCalendar.set( Calendar.DAY_OF_MONTH, 1 );
            final Date initialDate = utilCalendar.getTime();
            final List<ContractStatus> statusList = contractStatusDao.getStatusList( contractId, initialDate );
            final ContractTariffOptionDao contractTariffOptionDao = new ContractTariffOptionDao( con );
            load( statusList, contractTariffOptionDao, productPeriodDao, initialDate, utilCalendar );
        }
        catch( SQLException ex )
        {
            // SQL errors are rethrown wrapped in BGException.
            throw new BGException( ex );
        }
        finally
        {
            if( context == null )
                ServerUtils.closeConnection( con );
        }
    }

    void load( final List<ContractStatus> statusList, final ContractTariffOptionDao contractTariffOptionDao,
               final ProductPeriodDao productPeriodDao, final Date initialDate, final Calendar utilCalendar )
        throws BGException
    {
        try
        {
            // The same calendar is passed on to the status list.
            contractStatuses = new ContractStatusList2( statusList, utilCalendar );
            tariffOptions = contractTariffOptionDao.getContractRealtimeTariffOptionList( contractId, initialDate );
            final List<ProductPeriod> fullProductPeriodList = productPeriodDao.list( -1, contractId, -1, true, null,
                initialDate, true );
            contractProductPeriodItemList = ProductPeriodRuntimeList.newInstance(
                fullProductPeriodList.stream().filter( a -> a.getAccountId() == 0 ).toList() );
            productPeriodItemList = ProductPeriodRuntimeList.newInstance( fullProductPeriodList );
            // Set last, after the lists have been assigned. A thread that sees the new start
            // through its volatile read therefore also sees the new lists. If an SQL error occurs
            // earlier, the old start is kept, so the next request for the same moment loads again.
            periodDataStart = initialDate.getTime();
        }
        catch( SQLException ex )
        {
            throw new BGException( ex );
        }
    }

    /**
     * A placeholder for contract id 0 with empty lists and no database data.
     */
    public static final ContractRuntime STUB = new ContractRuntime( 0 );

    static
    {
        try
        {
            final Calendar utilCalendar = new GregorianCalendar();
            STUB.contractStatuses = new ContractStatusList2( new ArrayList<>(), utilCalendar );
            STUB.tariffOptions = new ContractTariffOptionList( new ArrayList<>() );
            STUB.contractProductPeriodItemList = ProductPeriodRuntimeList.newInstance( new ArrayList<>() );
            STUB.productPeriodItemList = ProductPeriodRuntimeList.newInstance( new ArrayList<>() );
            // The calendar holds the time the class was initialised, so the data start is one year
            // before that. Requests for later moments return the empty lists, while earlier ones
            // still call load.
            utilCalendar.add( Calendar.YEAR, -1 );
            STUB.periodDataStart = utilCalendar.getTimeInMillis();
        }
        catch( Throwable t )
        {
            // Failures are only logged, so the class still initialises, with STUB possibly left
            // partly filled.
            logger.error( t.getMessage(), t );
        }
    }

    public int getBalanceMode()
    {
        return contractMode;
    }

    public byte getFaceType()
    {
        return faceType;
    }

    public Period getPeriod()
    {
        return period;
    }

    public int getStatus()
    {
        return contractStatus;
    }

    public void setStatus( int status )
    {
        contractStatus = status;
    }

    public void setPeriod( Period period )
    {
        this.period = period;
    }

    public String getContractTitle()
    {
        return contractTitle;
    }

    @Override
    public String toString()
    {
        return "ContractRuntime[" + contractId + "]@" + System.identityHashCode( this );
    }

    /**
     * Builds a Contract from the cached fields. Only the balance limit is fetched, from
     * ConvergenceBalanceManager at the given moment. The period must not be null.
     */
    public Contract toContract( final ConnectionSet connectionSet, final long now )
        throws BGException
    {
        Contract result = new Contract();
        result.setId( contractId );
        result.setTitle( contractTitle );

        if( dependSubContractIds != null )
            result.setDependSubList( Utils.toString( Arrays.stream( dependSubContractIds ).boxed().toList() ) );
        else
            result.setDependSubList( "" );
        result.setDomainId( domainId );

        result.setPersonType( faceType );
        result.setGroups( contractGroups );

        // The casts to byte keep only the low 8 bits of mode and status.
        result.setBalanceMode( (byte)contractMode );
        result.setPersonType( faceType );
        result.setStatus( (byte)contractStatus );
        result.setDateFrom( getPeriod().getDateFrom() );
        result.setDateTo( getPeriod().getDateTo() );

        // A direct super contract takes precedence, with sub mode 0. Otherwise an independent
        // super is used, with sub mode 1. With neither, the super fields of the result stay unset.
        if( superContractId > 0 )
        {
            result.setSuperContractId( superContractId );
            result.setBalanceSubMode( (byte)0 );
        }
        else if( independentSuperContractId > 0 )
        {
            result.setSuperContractId( independentSuperContractId );
            result.setBalanceSubMode( (byte)1 );
        }

        final ConvergenceBalance convergenceBalance = ConvergenceBalanceManager.getInstance().getBalance(
            connectionSet, contractId, now );
        result.setBalanceLimit( convergenceBalance.getLimit() );

        return result;
    }

    public int getIndependentSuperContractId()
    {
        return independentSuperContractId;
    }
}
