package ru.seltevo.bgbilling.kernel.contract.balance.server.event;

import java.math.BigDecimal;

import ru.seltevo.bgbilling.kernel.event.common.Event;

/**
 * Баланс договора изменён операцией вида operationType (3 - приход, 4 - расход); публикуется после
 * фиксации транзакции.
 */
public class ContractBalanceChangedEvent
	extends Event
{
	private final int operationType;
	private final BigDecimal sum;

	/**
	 * Both fields stay 0 and null here. Only the three-argument constructor fills them.
	 */
	protected ContractBalanceChangedEvent()
	{
		operationType = 0;
		sum = null;
	}

	public ContractBalanceChangedEvent( final int contractId, final int operationType, final BigDecimal sum )
	{
		// The other events pass the user id as the third argument; here it is always -1.
		super( 0, contractId, -1 );
		this.operationType = operationType;
		this.sum = sum;
	}

	public int getOperationType()
	{
		return operationType;
	}

	/**
	 * Изменение суммы операций этого вида: для прихода (3) баланс растёт на sum, для расхода (4) -
	 * уменьшается на sum.
	 */
	public BigDecimal getSum()
	{
		return sum;
	}

	@Override
	protected void toString( final StringBuilder sb )
	{
		sb.append( "; operationType: " ).append( operationType ).append( "; sum: " ).append( sum );
	}
}
