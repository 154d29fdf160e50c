/*
 * Server context given to event listeners. When it is built on a publisher's context, it shares
 * that connection set and hands deferred events and commitables to the parent, so they wait for
 * the publisher's commit.
 */
package ru.seltevo.bgbilling.kernel.event;

import ru.seltevo.bgbilling.kernel.base.server.DefaultContext;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.kernel.event.common.Event;
import ru.seltevo.common.sql.ConnectionSet;
import ru.seltevo.common.worker.Commitable;

/**
 * Контекст, в котором слушатель обрабатывает событие: соединение и пользователь события. Если
 * событие доставлено в транзакции опубликовавшего его, отложенное слушателем ждёт её фиксации.
 */
public class EventListenerContext
	extends ServerContext
{
	/**
	 * Null for a context built from its own connection set, which then keeps deferred work itself.
	 */
	private final DefaultContext parent;

	public EventListenerContext( ConnectionSet connectionSet, int userId )
	{
		super( connectionSet, userId );
		this.parent = null;
	}

	/**
	 * Package-private: only this package can tie a listener context to a publisher's transaction.
	 */
	EventListenerContext( DefaultContext parent, int userId )
	{
		super( parent.getConnectionSet(), userId );
		this.parent = parent;
	}

	@Override
	public void publishAfterCommit( Event event )
	{
		if( parent != null )
		{
			parent.publishAfterCommit( event );
		}
		else
		{
			super.publishAfterCommit( event );
		}
	}

	@Override
	public void addCommitable( Commitable commitable )
	{
		if( parent != null )
		{
			parent.addCommitable( commitable );
		}
		else
		{
			super.addCommitable( commitable );
		}
	}
}
