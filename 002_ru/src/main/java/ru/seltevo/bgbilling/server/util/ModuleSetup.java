/*
 * Loads one module's settings from the database into the inherited data map during construction
 * and exposes them as a ParameterMap; the connection is not kept in a field.
 */
package ru.seltevo.bgbilling.server.util;

import java.sql.Connection;

import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Preferences;

/**
 * Настройки модуля - его действующая конфигурация в БД.
 */
public class ModuleSetup
	extends Preferences
{
	private final int moduleId;

	public ModuleSetup( Connection con, int moduleId )
	{
		this.moduleId = moduleId;
		loadModuleSetup( con, moduleId, data );
	}

	public int getModuleId()
	{
		return moduleId;
	}

	public ParameterMap toParameterMap()
	{
		return this;
	}
}
