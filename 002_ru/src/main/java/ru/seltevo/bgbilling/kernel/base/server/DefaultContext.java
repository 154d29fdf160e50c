package ru.seltevo.bgbilling.kernel.base.server;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.common.Event;
import ru.seltevo.common.sql.ConnectionSet;
import ru.seltevo.common.worker.Commitable;
import ru.seltevo.common.worker.ThreadContext;

/**
 * Контекст единицы работы сервера с её соединением. Действия и события, отложенные до фиксации,
 * выполняются и публикуются после {@link #commit()}; при откате отбрасываются.
 */
public class DefaultContext
	extends ThreadContext
{
	protected final ConnectionSet connectionSet;

	private final List<Commitable> commitables = new ArrayList<>();
	private final List<Event> events = new ArrayList<>();

	public DefaultContext( ConnectionSet connectionSet )
	{
		this.connectionSet = connectionSet;
	}

	public Connection getConnection()
	{
		return connectionSet.getConnection();
	}

	public ConnectionSet getConnectionSet()
	{
		return connectionSet;
	}

	public void addCommitable( Commitable commitable )
	{
		commitables.add( commitable );
	}

	/**
	 * Событие уйдёт слушателям после фиксации транзакции этого контекста.
	 */
	public void publishAfterCommit( Event event )
	{
		events.add( event );
	}

	/**
	 * Фиксирует транзакцию, затем выполняет отложенные действия и публикует отложенные события.
	 */
	public void commit()
		throws Exception
	{
		// Committed first, so deferred actions and events run only after the data is stored. If
		// this throws, nothing is cleared and they stay pending.
		connectionSet.commit();

		// Copied and cleared before running, so work added during the run does not disturb the
		// loops. A failing action drops the ones after it and all events.
		List<Commitable> commitables = new ArrayList<>( this.commitables );
		List<Event> events = new ArrayList<>( this.events );
		this.commitables.clear();
		this.events.clear();

		for( Commitable commitable : commitables )
		{
			commitable.commit();
		}
		for( Event event : events )
		{
			EventProcessor.getInstance().publishCommitted( event );
		}
	}

	public void rollback()
		throws Exception
	{
		// Cleared before the database rollback, so they are dropped even if the rollback throws.
		commitables.clear();
		events.clear();
		connectionSet.rollback();
	}
}
