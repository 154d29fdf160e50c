package ru.seltevo.common.worker;

/**
 * Контекст, в котором поток выполняет свою работу (запрос, задание, обработку события).
 * Текущий контекст потока доступен через {@link #get()}.
 */
public class ThreadContext
{
	private static final ThreadLocal<ThreadContext> CURRENT = new ThreadLocal<>();

	/**
	 * @return контекст текущего потока или null
	 */
	public static ThreadContext get()
	{
		return CURRENT.get();
	}

	/**
	 * @return контекст текущего потока, если он указанного типа, иначе null
	 */
	public static <T extends ThreadContext> T get( Class<T> clazz )
	{
		ThreadContext context = CURRENT.get();
		return clazz.isInstance( context ) ? clazz.cast( context ) : null;
	}

	/**
	 * Делает контекст текущим для потока (null - убирает).
	 * @return прежний контекст потока, чтобы вернуть его по окончании работы
	 */
	public static ThreadContext set( ThreadContext context )
	{
		ThreadContext previous = CURRENT.get();
		if( context == null )
		{
			// remove() rather than set(null) drops the thread's entry entirely, so pooled threads
			// keep no slot for it.
			CURRENT.remove();
		}
		else
		{
			CURRENT.set( context );
		}
		// Returning the previous context lets nested work put it back when it finishes.
		return previous;
	}
}
