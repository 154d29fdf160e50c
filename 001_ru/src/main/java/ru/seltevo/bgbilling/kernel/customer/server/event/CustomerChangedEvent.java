/*
 * Event for a change to one customer data field. It carries the customer id, the field's path and
 * the new value as a string.
 */
package ru.seltevo.bgbilling.kernel.customer.server.event;

import ru.seltevo.bgbilling.kernel.event.common.Event;

/**
 * Изменено поле данных контрагента: key - путь поля (например, /customer/inn), value - новое значение.
 */
public class CustomerChangedEvent
	extends Event
{
	private final int customerId;
	private final String key;
	private final String value;

	public CustomerChangedEvent( int customerId, int userId, String key, String value )
	{
		// Passes 0 and CONTRACT_GLOBAL to Event together with the acting user's id.
		super( 0, CONTRACT_GLOBAL, userId );
		this.customerId = customerId;
		this.key = key;
		this.value = value;
	}

	public int getCustomerId()
	{
		return customerId;
	}

	public String getKey()
	{
		return key;
	}

	public String getValue()
	{
		return value;
	}
}
