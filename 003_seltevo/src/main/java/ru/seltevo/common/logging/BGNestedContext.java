package ru.seltevo.common.logging;

import org.apache.logging.log4j.ThreadContext;

/**
 * Вложенный контекст журнала текущего потока (стек меток, выводится шаблоном %x в log4j).
 */
public class BGNestedContext
{
	/**
	 * Добавляет метку в контекст потока; снимается парным {@link #pop()}.
	 */
	public static void push( String message )
	{
		ThreadContext.push( message );
	}

	/**
	 * @return снятая последняя метка
	 */
	public static String pop()
	{
		// Acts on the current thread's stack, so each push and its pop must run on the same
		// thread.
		return ThreadContext.pop();
	}
}
