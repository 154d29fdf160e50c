/*
 * Runs a global script by name, trying a script library first and a compiled class second. A
 * library with that name is evaluated in a new BeanShell instance with four variables bound.
 * Otherwise the name is loaded as a class that must implement GlobalScript and have a no-argument
 * constructor.
 */
package ru.seltevo.bgbilling.kernel.script.server.bean;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import ru.seltevo.bgbilling.kernel.script.common.bean.ScriptLibrary;
import ru.seltevo.bgbilling.kernel.script.server.dao.ScriptLibraryDao;
import ru.seltevo.bgbilling.kernel.script.server.dev.GlobalScript;
import ru.seltevo.bgbilling.kernel.script.server.dev.GlobalScriptBase;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.sql.ConnectionSet;

/**
 * Запуск глобального скрипта className: библиотеки скриптов с таким именем (BeanShell; скрипту
 * видны setup, connectionSet, con, params) или класса сборки, реализующего {@link GlobalScript}.
 */
public class GlobalScriptInvoker
{
	public static void invoke( String className, ConnectionSet connectionSet, PrintStream out, PrintStream err, ParameterMap params )
		throws Exception
	{
		ScriptLibrary library = new ScriptLibraryDao( connectionSet.getConnection() ).getByName( className );
		// A library with this name takes precedence, and the class is then never loaded.
		if( library != null )
		{
			Map<String, Object> variables = new HashMap<>();
			variables.put( "setup", Setup.getSetup() );
			variables.put( "connectionSet", connectionSet );
			variables.put( "con", connectionSet.getConnection() );
			variables.put( "params", params );
			new ScriptInstance( library ).eval( out, err, variables );
			return;
		}

		GlobalScript script = Class.forName( className ).asSubclass( GlobalScript.class ).getDeclaredConstructor().newInstance();
		// Only GlobalScriptBase scripts receive the streams and params; other GlobalScript classes
		// get only the setup and the connection set.
		if( script instanceof GlobalScriptBase )
		{
			((GlobalScriptBase)script).init( out, err, params );
		}
		script.execute( Setup.getSetup(), connectionSet );
	}
}
