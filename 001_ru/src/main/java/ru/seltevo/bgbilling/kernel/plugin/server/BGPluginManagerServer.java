/*
 * Builds server plugin wrappers on demand from the installed components in the module cache,
 * keeping only those of type PLUGIN. Nothing is stored here, so each call reflects the cache at
 * that moment.
 */
package ru.seltevo.bgbilling.kernel.plugin.server;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.seltevo.bgbilling.kernel.module.common.bean.BGInstalledModule;
import ru.seltevo.bgbilling.kernel.module.common.enums.ComponentType;
import ru.seltevo.bgbilling.kernel.module.server.ModuleCache;

/**
 * Плагины сервера: установленные компоненты типа plugin (из кэша модулей).
 */
public class BGPluginManagerServer
{
	private static final BGPluginManagerServer MANAGER = new BGPluginManagerServer();

	public static BGPluginManagerServer getManager()
	{
		return MANAGER;
	}

	/**
	 * @return плагин с кодом uid или null
	 */
	public BGPluginServer getPluginByUID( int uid )
	{
		// Each call wraps the component in a new BGPluginServer, so two calls never return the
		// same object.
		return ModuleCache.getInstance().getInstalledModulesList().stream()
			.filter( c -> c.getType() == ComponentType.PLUGIN && c.getId() == uid )
			.findFirst().map( BGPluginServer::new ).orElse( null );
	}

	/**
	 * @return плагины по имени
	 */
	public Map<String, BGPluginServer> getPluginsMap()
	{
		// LinkedHashMap keeps the cache order. If two plugins share a name, the later one replaces
		// the earlier one's value but stays in the earlier one's position.
		Map<String, BGPluginServer> result = new LinkedHashMap<>();
		for( BGInstalledModule c : ModuleCache.getInstance().getInstalledModulesList() )
		{
			if( c.getType() == ComponentType.PLUGIN )
			{
				result.put( c.getName(), new BGPluginServer( c ) );
			}
		}
		return result;
	}
}
