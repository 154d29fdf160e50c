/*
 * Keeps an in-memory, read-only index of the tariff variables the DAO lists, with their dated
 * values, and resolves a variable's effective value for a given day. getInstance creates one
 * shared instance lazily, registers it for TariffVarModifiedEvent and loads the index. Each such
 * event rebuilds the whole index and swaps it in through the volatile idMap field, so a reader
 * sees either the old map or the new one. get walks a variable's values in load order and falls
 * back to the parent variable named by upId when no value applies.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.bean;

import java.sql.Connection;
import java.time.LocalDate;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.kernel.base.server.logger.BGLogger;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.kernel.event.EventListener;
import ru.seltevo.bgbilling.kernel.event.EventListenerContext;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffVar;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffVarValue;
import ru.seltevo.bgbilling.kernel.tariff.common.event.TariffVarModifiedEvent;
import ru.seltevo.bgbilling.kernel.tariff.server.dao.TariffVarDao;
import ru.seltevo.bgbilling.kernel.tariff.server.dao.TariffVarValueDao;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.worker.ThreadContext;

public class TariffVarRuntimeMap
    extends BGLogger
    implements EventListener<TariffVarModifiedEvent>
{
    /**
     * Only ever reassigned to a freshly built unmodifiable map; volatile makes each new map
     * visible to other threads.
     */
    private volatile Map<Integer, TariffVarRuntime> idMap;

    private static final AtomicReference<TariffVarRuntimeMap> REFERENCE = new AtomicReference<>();

    public static TariffVarRuntimeMap getInstance()
    {
        // The first call must come from a thread carrying a ServerContext, because its connection
        // is used for the initial load.
        ServerContext context = ThreadContext.get( ServerContext.class );
        TariffVarRuntimeMap result = REFERENCE.get();

        if (result == null)
        {
            try
            {
                TariffVarRuntimeMap newResult = new TariffVarRuntimeMap();
                EventProcessor ep = EventProcessor.getInstance();
                ep.addListener( newResult, TariffVarModifiedEvent.class, 0, null );
                newResult.idMap = newResult.load( context.getConnectionSet().getConnection() );

                // keep the instance registered first; a concurrently created one drops its listener
                if (REFERENCE.compareAndSet( null, newResult ))
                {
                    result = newResult;
                }
                else
                {
                    ep.removeListener( newResult );
                    result = REFERENCE.get();
                }
            }
            catch( Exception ex )
            {
                // A failure while creating or loading is only logged; result stays null, and the
                // caller receives null.
                BGLogger.error( ex );
            }
        }
        return result;
    }

    @Override
    public void notify( TariffVarModifiedEvent e, EventListenerContext ctx )
        throws Exception
    {
        // Every event rebuilds the full map, whichever variable changed; the event itself is not
        // inspected.
        idMap = load();
    }

    public Optional<TariffVar> opt( int id, LocalDate date )
    {
        return Optional.ofNullable( get( id, date ) );
    }

    /**
     * Example: variable 7 has upId 4 and one value whose period ends before date. That value is
     * skipped, and if 7's default is null the answer is get(4, date). A matching value that is
     * null defers to the parent in the same way; otherwise the result is a copy of the variable
     * carrying that value as its default. Unknown ids give null.
     */
    public TariffVar get( int id, LocalDate date )
    {
        Objects.requireNonNull( date );

        TariffVarRuntime tariffVarRuntime = idMap.get( id );
        if (tariffVarRuntime != null)
        {
            TariffVar tariffVar = tariffVarRuntime.getTariffVar();

            if (!tariffVarRuntime.getValues().isEmpty())
            {
                for( TariffVarValue tariffVarValue : tariffVarRuntime.getValues() )
                {
                    Period period = tariffVarValue.getPeriod();
                    // A null bound leaves the period open on that side. Both bounds are inclusive,
                    // because only strictly earlier or strictly later dates are skipped.
                    if (period.getLocalDateFrom() != null && date.isBefore( period.getLocalDateFrom() ))
                    {
                        continue;
                    }
                    if (period.getLocalDateTo() != null && date.isAfter( period.getLocalDateTo() ))
                    {
                        continue;
                    }

                    if (tariffVarValue.getValue() == null && tariffVar.getUpId() > 0)
                    {
                        return get( tariffVar.getUpId(), date );
                    }

                    // The first matching value wins, so overlapping periods resolve by the order
                    // in which TariffVarValueDao.list() returned them.
                    return tariffVar.copyTariffVar().setDefaultValue( tariffVarValue.getValue() );
                }

                if (tariffVar.getDefaultValue() == null && tariffVar.getUpId() > 0)
                {
                    return get( tariffVar.getUpId(), date );
                }

                return tariffVar.copyTariffVar();
            }

            if (tariffVar.getDefaultValue() == null && tariffVar.getUpId() > 0)
            {
                return get( tariffVar.getUpId(), date );
            }

            return tariffVar.copyTariffVar();
        }
        return null;
    }

    private Map<Integer, TariffVarRuntime> load()
        throws Exception
    {
        ServerContext context = ThreadContext.get( ServerContext.class );
        return load( context.getConnection() );
    }

    private Map<Integer, TariffVarRuntime> load( Connection con )
        throws Exception
    {
        getLogger().info( "Reloading TariffVarRuntimeMap" );

        TariffVarDao tariffVarDao = new TariffVarDao( con );
        // Collectors.toMap throws IllegalStateException if two variables share an id.
        Map<Integer, TariffVarRuntime> idMap = tariffVarDao.list()
                                                           .stream()
                                                           .map( a -> new TariffVarRuntime().setTariffVar( a ) )
                                                           .collect( Collectors.toMap( a -> a.getTariffVar()
                                                                                             .getId(), Function.identity() ) );

        int tariffVarId = 0;
        TariffVarRuntime tariffVarRuntime = null;
        TariffVarValueDao tariffVarValueDao = new TariffVarValueDao( con );
        // The runtime lookup is repeated only when the variable id differs from the previous value
        // row, so consecutive rows of one variable reuse it; values whose id has no loaded
        // variable are dropped.
        for( TariffVarValue tariffVarValue : tariffVarValueDao.list() )
        {
            if (tariffVarValue.getTariffVarId() != tariffVarId)
            {
                tariffVarId = tariffVarValue.getTariffVarId();
                tariffVarRuntime = idMap.get( tariffVarId );
            }
            if (tariffVarRuntime != null)
            {
                tariffVarRuntime.getValues().add( tariffVarValue );
            }
        }
        return Collections.unmodifiableMap( idMap );
    }
}
