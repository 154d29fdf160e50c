package ru.seltevo.bgbilling.kernel.plugin.server;

import ru.seltevo.bgbilling.kernel.module.common.bean.BGInstalledModule;

/**
 * Установленный плагин на сервере; его код (UID) - код установленного компонента.
 */
public class BGPluginServer
{
	/**
	 * The UID of this plugin is the id of this component.
	 */
	private final BGInstalledModule component;

	public BGPluginServer( BGInstalledModule component )
	{
		this.component = component;
	}

	public String getName()
	{
		return component.getName();
	}
}
