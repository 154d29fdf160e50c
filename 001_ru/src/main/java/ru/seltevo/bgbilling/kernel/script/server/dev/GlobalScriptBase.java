package ru.seltevo.bgbilling.kernel.script.server.dev;

import java.io.PrintStream;

import ru.seltevo.common.ParameterMap;

/**
 * Основа классов глобальных скриптов: print и error пишут в вывод и ошибки запуска, которые
 * попадают в журнал скрипта; params - параметры запуска (может быть null).
 */
public abstract class GlobalScriptBase
	implements GlobalScript
{
	/**
	 * These are the standard streams until init replaces them, so print and error work even
	 * without init.
	 */
	protected PrintStream out = System.out;
	protected PrintStream err = System.err;
	protected ParameterMap params;

	/**
	 * Replaces both streams and params; with a null stream, print or error throws.
	 */
	public void init( PrintStream out, PrintStream err, ParameterMap params )
	{
		this.out = out;
		this.err = err;
		this.params = params;
	}

	protected void print( Object value )
	{
		out.println( value );
	}

	protected void error( Object value )
	{
		err.println( value );
	}
}
