package ru.seltevo.bgbilling.kernel.contract.balance.server.event;

import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Charge;
import ru.seltevo.bgbilling.kernel.event.common.Event;

/**
 * Расход (возврат) договора создан или изменён; публикуется после фиксации транзакции.
 */
public class ChargeEvent
	extends Event
{
	private final Charge charge;
	private final boolean editMode;

	/**
	 * Leaves charge null, so callers of getCharge on such an instance get null.
	 */
	protected ChargeEvent()
	{
		charge = null;
		editMode = false;
	}

	public ChargeEvent( final int userId, final Charge charge, final boolean editMode )
	{
		// charge must not be null, because its contract id is read here.
		super( 0, charge.getContractId(), userId );
		this.charge = charge;
		this.editMode = editMode;
	}

	public Charge getCharge()
	{
		return charge;
	}

	/**
	 * true - изменён существующий расход, false - создан новый.
	 */
	public boolean isEditMode()
	{
		return editMode;
	}
}
