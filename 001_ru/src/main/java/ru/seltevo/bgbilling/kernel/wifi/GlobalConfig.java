/*
 * A singleton whose getSetup calls Setup.getSetup() on every call and caches nothing, so it
 * returns whatever Setup currently holds.
 */
package ru.seltevo.bgbilling.kernel.wifi;

import ru.seltevo.bgbilling.server.util.Setup;

/**
 * Общие настройки модуля WiFi: параметры сервера (Setup).
 */
public class GlobalConfig
{
	private static final GlobalConfig globalConfig = new GlobalConfig();

	public static GlobalConfig getGlobalConfig()
	{
		return globalConfig;
	}

	public Setup getSetup()
	{
		return Setup.getSetup();
	}
}
