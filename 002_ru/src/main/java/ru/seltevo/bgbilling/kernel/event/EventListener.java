package ru.seltevo.bgbilling.kernel.event;

import ru.seltevo.bgbilling.kernel.event.common.Event;

/**
 * Слушатель событий, регистрируемый в {@link EventProcessor}.
 */
public interface EventListener<E extends Event>
{
	/**
	 * Whether an exception thrown here is logged or passed to the publisher depends on whether the
	 * event was sent by publish or by request.
	 */
	public void notify( E e, EventListenerContext ctx )
		throws Exception;
}
