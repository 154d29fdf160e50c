/*
 * Event for a change of the module service directory. It carries only the id of the user who made
 * the change.
 */
package ru.seltevo.bgbilling.kernel.module.server.event;

import ru.seltevo.bgbilling.kernel.event.common.Event;

/**
 * Изменился справочник услуг модулей.
 */
public class ServicesChangedEvent
	extends Event
{
	public ServicesChangedEvent( int userId )
	{
		super( 0, 0, userId );
	}
}
