package ru.seltevo.bgbilling.kernel.contract.balance.server;

import java.math.BigDecimal;

/**
 * Общий баланс группы договоров: договора-владельца баланса и его зависимых субдоговоров.
 */
public class ConvergenceBalance
{
	private final int contractId;
	private final BigDecimal limit;

	/**
	 * Immutable. contractId is the owner of the shared balance, not necessarily the contract that
	 * was asked about.
	 */
	public ConvergenceBalance( int contractId, BigDecimal limit )
	{
		this.contractId = contractId;
		this.limit = limit;
	}

	/**
	 * @return договор, которому принадлежит общий баланс
	 */
	public int getContractId()
	{
		return contractId;
	}

	/**
	 * @return лимит общего баланса
	 */
	public BigDecimal getLimit()
	{
		return limit;
	}
}
