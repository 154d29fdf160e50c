/*
 * An event that carries only the id of a removed script-to-event link, with zeros for all three
 * superclass constructor arguments.
 */
package ru.seltevo.bgbilling.kernel.script.server.event;

import ru.seltevo.bgbilling.kernel.event.common.Event;

/**
 * Привязка скрипта к событию удалена.
 */
public class EventScriptLinkDeletedEvent
	extends Event
{
	private final int linkId;

	public EventScriptLinkDeletedEvent( int linkId )
	{
		super( 0, 0, 0 );
		this.linkId = linkId;
	}

	public int getLinkId()
	{
		return linkId;
	}
}
