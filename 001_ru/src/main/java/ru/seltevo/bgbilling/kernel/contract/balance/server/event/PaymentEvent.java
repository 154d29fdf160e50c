package ru.seltevo.bgbilling.kernel.contract.balance.server.event;

import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Payment;
import ru.seltevo.bgbilling.kernel.event.common.Event;

/**
 * Приход договора создан или изменён; публикуется после фиксации транзакции.
 */
public class PaymentEvent
	extends Event
{
	private final Payment payment;
	private final boolean editMode;

	protected PaymentEvent()
	{
		payment = null;
		editMode = false;
	}

	/**
	 * payment must not be null, because getContractId() is called in the super call and a null
	 * throws NullPointerException there.
	 */
	public PaymentEvent( final int userId, final Payment payment, final boolean editMode )
	{
		super( 0, payment.getContractId(), userId );
		this.payment = payment;
		this.editMode = editMode;
	}

	public Payment getPayment()
	{
		return payment;
	}

	/**
	 * true - изменён существующий приход, false - создан новый.
	 */
	public boolean isEditMode()
	{
		return editMode;
	}
}
