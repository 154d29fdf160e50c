/*
 * Event for a change of module instances or, with installed set, of installed components. Callers
 * pass only the user id; the other two base arguments are 0.
 */
package ru.seltevo.bgbilling.kernel.module.server.event;

import ru.seltevo.bgbilling.kernel.event.common.Event;

/**
 * Изменились экземпляры модулей (или, при installed, - установленные компоненты).
 */
public class ModulesChangedEvent
	extends Event
{
	private final boolean installed;

	public ModulesChangedEvent( int userId )
	{
		this( userId, false );
	}

	public ModulesChangedEvent( int userId, boolean installed )
	{
		super( 0, 0, userId );
		this.installed = installed;
	}

	public boolean isInstalled()
	{
		return installed;
	}
}
