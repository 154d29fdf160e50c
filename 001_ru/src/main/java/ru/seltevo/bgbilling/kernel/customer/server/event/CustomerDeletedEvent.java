/*
 * Event for a deleted customer, carrying its id; the user id goes to Event along with 0 and
 * CONTRACT_GLOBAL.
 */
package ru.seltevo.bgbilling.kernel.customer.server.event;

import ru.seltevo.bgbilling.kernel.event.common.Event;

/**
 * Контрагент удалён.
 */
public class CustomerDeletedEvent
	extends Event
{
	private final int customerId;

	public CustomerDeletedEvent( int customerId, int userId )
	{
		super( 0, CONTRACT_GLOBAL, userId );
		this.customerId = customerId;
	}

	public int getCustomerId()
	{
		return customerId;
	}
}
