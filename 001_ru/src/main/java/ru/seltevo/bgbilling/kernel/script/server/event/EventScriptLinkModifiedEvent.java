/*
 * An event that carries the added or changed script-to-event link object itself, with zeros for
 * all three superclass constructor arguments, and returns it through its getter.
 */
package ru.seltevo.bgbilling.kernel.script.server.event;

import ru.seltevo.bgbilling.kernel.event.common.Event;
import ru.seltevo.bgbilling.kernel.script.common.bean.EventScriptLink;

/**
 * Привязка скрипта к событию добавлена или изменена.
 */
public class EventScriptLinkModifiedEvent
	extends Event
{
	private final EventScriptLink link;

	public EventScriptLinkModifiedEvent( EventScriptLink link )
	{
		super( 0, 0, 0 );
		this.link = link;
	}

	public EventScriptLink getLink()
	{
		return link;
	}
}
