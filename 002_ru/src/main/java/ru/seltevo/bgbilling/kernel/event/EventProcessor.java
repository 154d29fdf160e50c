package ru.seltevo.bgbilling.kernel.event;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.base.server.DefaultContext;
import ru.seltevo.bgbilling.kernel.base.server.logger.BGLogger;
import ru.seltevo.bgbilling.kernel.event.common.Event;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.sql.ConnectionSet;
import ru.seltevo.common.worker.ThreadContext;

/**
 * Доставка событий слушателям этого процесса. Событие доставляется в потоке того, кто его
 * публикует: в его транзакции, если он работает в контексте сервера, иначе в отдельной
 * транзакции, фиксируемой после слушателей.
 */
public class EventProcessor
{
	private static final EventProcessor INSTANCE = new EventProcessor();

	public static EventProcessor getInstance()
	{
		return INSTANCE;
	}

	private static class Registration
	{
		final EventListener<?> listener;
		final Class<?> eventClass;
		final int moduleId;
		final String source;

		Registration( EventListener<?> listener, Class<?> eventClass, int moduleId, String source )
		{
			this.listener = listener;
			this.eventClass = eventClass;
			this.moduleId = moduleId;
			this.source = source;
		}

		/**
		 * moduleId 0 и меньше - события любого модуля, source null - любого источника.
		 */
		boolean matches( Event e )
		{
			// Example: a registration with moduleId 0 matches events from module 5, but one with
			// moduleId 5 does not match events from module 6.
			return eventClass.isInstance( e ) && (moduleId <= 0 || moduleId == e.getModuleId())
				&& (source == null || source.equals( e.getSource() ));
		}
	}

	/**
	 * Copy-on-write lets listeners register or remove listeners during delivery; a loop sees the
	 * list as it was when the loop started. Registration order is delivery order.
	 */
	private final List<Registration> registrations = new CopyOnWriteArrayList<>();

	public <E extends Event> void addListener( EventListener<? super E> listener, Class<E> eventClass )
		throws BGException
	{
		addListener( listener, eventClass, 0, null );
	}

	/**
	 * @param moduleId модуль, события которого слушать (0 - любого)
	 * @param source источник событий (null - любой)
	 */
	public <E extends Event> void addListener( EventListener<? super E> listener, Class<E> eventClass, int moduleId, String source )
		throws BGException
	{
		if( listener == null || eventClass == null )
		{
			throw new BGException( "listener and event class must be set" );
		}
		// The same listener may be added several times and is then notified once per matching
		// registration. removeListener drops all of them by identity.
		registrations.add( new Registration( listener, eventClass, moduleId, source ) );
	}

	private record Query( String source, int moduleId, String name, Function<Object[], Object> handler ) {}

	private final List<Query> queries = new CopyOnWriteArrayList<>();

	/**
	 * Компонент source отвечает на межкомпонентный запрос name к модулю moduleId.
	 */
	public void addCrossComponentQuery( String source, int moduleId, String name, Function<Object[], Object> handler )
	{
		// If one source registers the same query twice, its later answer overwrites the earlier
		// one in the result map.
		queries.add( new Query( source, moduleId, name, handler ) );
	}

	/**
	 * @param source компонент, которому адресован запрос (null - всем)
	 * @return ответы компонентов по их именам; пустая, если никто не отвечает на запрос
	 */
	public Map<String, Object> doCrossComponentQuery( String source, int moduleId, String name, Object... args )
	{
		Map<String, Object> result = new LinkedHashMap<>();
		for( Query query : queries )
		{
			// Unlike listeners, moduleId must match exactly, so 0 here matches only queries
			// registered with 0. Exceptions from a handler reach the caller.
			if( query.moduleId() == moduleId && query.name().equals( name ) && (source == null || source.equals( query.source() )) )
			{
				result.put( query.source(), query.handler().apply( args ) );
			}
		}
		return result;
	}

	public void removeListener( EventListener<?> listener )
	{
		registrations.removeIf( r -> r.listener == listener );
	}

	/**
	 * Доставляет событие слушателям; ошибка слушателя записывается в журнал и не прерывает доставку.
	 */
	public void publish( Event event )
	{
		try
		{
			deliver( event, false );
		}
		catch( BGException ex )
		{
			// Listener errors are already logged by notifyListeners, so only failures to open or
			// commit the own transaction arrive here.
			BGLogger.error( ex );
		}
	}

	/**
	 * Доставляет событие слушателям и возвращает его (слушатели могут его дополнить); ошибка слушателя
	 * передаётся вызывающему.
	 */
	public <E extends Event> E request( E event )
		throws BGException
	{
		deliver( event, true );
		return event;
	}

	/**
	 * Доставка события, отложенного до фиксации транзакции: слушатели работают в своей транзакции.
	 */
	public void publishCommitted( Event event )
	{
		try
		{
			deliverInOwnTransaction( event, false );
		}
		catch( BGException ex )
		{
			BGLogger.error( ex );
		}
	}

	/**
	 * Событие уйдёт слушателям после фиксации транзакции текущего контекста сервера (вне контекста - сразу).
	 */
	public void publishAfterCommit( Event event )
	{
		// There is no server context on this thread when this returns null.
		DefaultContext current = ThreadContext.get( DefaultContext.class );
		if( current != null )
		{
			current.publishAfterCommit( event );
		}
		else
		{
			publish( event );
		}
	}

	private void deliver( Event event, boolean rethrow )
		throws BGException
	{
		DefaultContext current = ThreadContext.get( DefaultContext.class );
		if( current == null )
		{
			deliverInOwnTransaction( event, rethrow );
			return;
		}
		// Uses the event's user, not the current context's user, with the current context's
		// connections.
		EventListenerContext ctx = new EventListenerContext( current, event.getUserId() );
		// The previous context is restored in finally, so the listener context does not stay on
		// the thread after delivery, even on failure.
		ThreadContext previous = ThreadContext.set( ctx );
		try
		{
			notifyListeners( event, ctx, rethrow );
		}
		finally
		{
			ThreadContext.set( previous );
		}
	}

	private void deliverInOwnTransaction( Event event, boolean rethrow )
		throws BGException
	{
		// Avoids opening connections when no registration matches.
		if( registrations.stream().noneMatch( r -> r.matches( event ) ) )
		{
			return;
		}
		// The finally block restores this after the ConnectionSet has been closed.
		ThreadContext previous = ThreadContext.get();
		try( ConnectionSet connectionSet = new ConnectionSet( Setup.getSetup().getDataSource() ) )
		{
			EventListenerContext ctx = new EventListenerContext( connectionSet, event.getUserId() );
			ThreadContext.set( ctx );
			try
			{
				notifyListeners( event, ctx, rethrow );
				// Commits only after all listeners have run. With rethrow false, listener errors
				// are logged and the work is still committed.
				ctx.commit();
			}
			catch( Exception ex )
			{
				// Rolls back before rethrowing. The catches below wrap anything that is not a
				// BGException.
				ctx.rollback();
				throw ex;
			}
		}
		catch( BGException ex )
		{
			throw ex;
		}
		catch( Exception ex )
		{
			throw new BGException( ex );
		}
		finally
		{
			ThreadContext.set( previous );
		}
	}

	@SuppressWarnings( { "unchecked", "rawtypes" } )
	private void notifyListeners( Event event, EventListenerContext ctx, boolean rethrow )
		throws BGException
	{
		for( Registration r : registrations )
		{
			if( !r.matches( event ) )
			{
				continue;
			}
			try
			{
				((EventListener)r.listener).notify( event, ctx );
			}
			catch( Exception ex )
			{
				if( rethrow )
				{
					// When rethrow is set, the first failing listener stops delivery to the
					// listeners after it.
					throw ex instanceof BGException ? (BGException)ex : new BGException( ex );
				}
				BGLogger.error( "Error in event listener " + r.listener, ex );
			}
		}
	}
}
