/*
 * Carries the deleted payment, its contract id and the acting user's id to event listeners;
 * getPayment returns the payment object given to the constructor.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.server.event;

import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Payment;
import ru.seltevo.bgbilling.kernel.event.common.Event;

/**
 * Приход договора удалён; публикуется после фиксации транзакции.
 */
public class PaymentDeletedEvent
	extends Event
{
	private final Payment payment;

	protected PaymentDeletedEvent()
	{
		payment = null;
	}

	public PaymentDeletedEvent( final int userId, final Payment payment )
	{
		// The contract id comes from the payment itself, so payment must not be null here.
		super( 0, payment.getContractId(), userId );
		this.payment = payment;
	}

	/**
	 * Удалённый приход.
	 */
	public Payment getPayment()
	{
		return payment;
	}
}
