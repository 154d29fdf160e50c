package ru.seltevo.bgbilling.kernel.script.server.bean;

import java.io.PrintStream;
import java.util.Map;

import bsh.EvalError;
import bsh.Interpreter;

import ru.seltevo.bgbilling.kernel.script.common.bean.Script;

/**
 * Скрипт BeanShell в своём интерпретаторе: после eval определённые скриптом методы и переменные
 * остаются в интерпретаторе.
 */
public class ScriptInstance
{
	private final Script script;
	/**
	 * One interpreter per instance. Definitions and variables from earlier eval calls persist into
	 * later ones.
	 */
	private final Interpreter interpreter = new Interpreter();

	public ScriptInstance( Script script )
	{
		// A null script is rejected at once instead of failing later at eval.
		if( script == null )
		{
			throw new IllegalArgumentException( "script not found" );
		}
		this.script = script;
	}

	/**
	 * Выполняет скрипт: print() пишет в out, ошибки - в err; variables (может быть null) -
	 * переменные, видимые скрипту.
	 */
	public Object eval( PrintStream out, PrintStream err, Map<String, Object> variables )
		throws EvalError
	{
		// Streams are set again on every call, so each eval writes to the streams passed to that
		// call.
		interpreter.setOut( out );
		interpreter.setErr( err );
		if( variables != null )
		{
			for( Map.Entry<String, Object> e : variables.entrySet() )
			{
				// Existing variables with the same name are overwritten.
				interpreter.set( e.getKey(), e.getValue() );
			}
		}
		return interpreter.eval( script.getScript() );
	}
}
