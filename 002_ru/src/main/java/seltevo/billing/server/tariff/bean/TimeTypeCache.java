/*
 * Holds an in-memory map from time type id to the TimeLimitSet parsed from that type's data. The
 * map is loaded from the database on first access and rebuilt after changes. A thread started
 * during class initialization subscribes to TimeTypesChangedEvent. Each event sets the reload
 * moment 60 seconds ahead and starts a ReloadThread if none is running, so a burst of events leads
 * to one reload about a minute after the last of them. getLimitMap serves the current map and
 * loads it synchronously only while none exists yet.
 */
package seltevo.billing.server.tariff.bean;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.event.EventListener;
import ru.seltevo.bgbilling.kernel.event.EventListenerContext;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.tariff.timetype.event.TimeTypesChangedEvent;
import ru.seltevo.bgbilling.server.util.Setup;

/**
 * Кеш типов времени; после изменений данные перезагружаются с задержкой.
 */
public class TimeTypeCache
{
    private static final Logger log = LoggerFactory.getLogger( TimeTypeCache.class );

    private static volatile Map<Integer, TimeLimitSet> limitMap;
    // момент, после которого выполняется перезагрузка
    private static volatile long reloadTime;
    // поток перезагрузки
    private static volatile Thread reloadThread;

    // время в течение которого после изменения данных будет выполнена перезагрузка
    private static final long RELOAD_AFTER_CORRECT = 60L * 1000;

    static
    {
        // обработчик событий регистрируется в отдельном потоке
        new Thread( "TimeTypeCacheInit" )
        {
            @Override
            public void run()
            {
                try
                {
					EventProcessor.getInstance().addListener( new EventListener<TimeTypesChangedEvent>() {

						@Override
						public void notify( TimeTypesChangedEvent e, EventListenerContext ctx) throws BGException {
							// A later event moves the deadline forward instead of queuing another
							// reload, and the running thread waits until the new deadline.
							reloadTime = System.currentTimeMillis() + RELOAD_AFTER_CORRECT;
							if(reloadThread == null)
								reloadThread = new ReloadThread();
						}
					}, TimeTypesChangedEvent.class );
				} catch (Exception e) {
                    log.error( e.getMessage(), e );
				}
			}
        }.start();
    }

    private static Object loadMutex = new Object();

    private static class ReloadThread
        extends Thread
    {
        public ReloadThread()
        {
            start();
        }

        @Override
        public void run()
        {
            try
            {
                // The deadline is checked again after every sleep because events arriving during
                // the wait can push it further out.
                while( System.currentTimeMillis() < reloadTime )
                    sleep( reloadTime - System.currentTimeMillis() );

                loadTimeTypes();
            }
            catch( Exception e )
            {
                log.error( e.getMessage(), e );
            }
            finally {
                // Clearing the field in finally lets the next event start a new thread even when
                // loading failed.
                reloadThread = null;
            }
        }
    }

    public static Map<Integer, TimeLimitSet> getLimitMap() {
		if(limitMap == null){
			synchronized (loadMutex) {
				loadTimeTypes();
			}
		}
		// Returns null if the first load failed, because loadTimeTypes only logs errors.
		return limitMap;
	}

	private static void loadTimeTypes()
    {
    	log.info( "Reloading time types.." );
        try( Connection con = Setup.getSetup().getDBConnectionFromPool() )
        {
            Map<Integer, TimeLimitSet> limitMap = new HashMap<Integer, TimeLimitSet>();

            TimeTypeManger manager = new TimeTypeManger(con);
            List<TimeType> list = manager.getTypeList();
            for( TimeType type : list )
            {
                String data = type.getData();
                limitMap.put( type.getId(), new TimeLimitSet( data ) );
            }

            // The map is built separately and published with one volatile write, so readers see
            // either the old map or the complete new one. If loading fails, the old map is kept.
            TimeTypeCache.limitMap = limitMap;
        }
        catch( Exception e )
        {
            log.error( e.getMessage(), e );
        }
    }
}
