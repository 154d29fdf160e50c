/*
 * Plain record of one contract password log entry: a timestamp, a contract id and a user id, each
 * set through a setter that returns this.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean;

import java.util.Date;

public class ContractPasswordLogItem
{
	private Date datetime = null;

	private int contractId = 0;

	/**
	 * Starts at -1 rather than 0, so an entry whose user id was never set reads as -1.
	 */
	private int userId = -1;

	public int getContractId()
	{
		return contractId;
	}

	public Date getDatetime()
	{
		return datetime;
	}

	public int getUserId()
	{
		return userId;
	}

	public ContractPasswordLogItem setContractId( int ContractId )
	{
		this.contractId = ContractId;
		return this;
	}

	public ContractPasswordLogItem setDatetime( Date datetime )
	{
		this.datetime = datetime;
		return this;
	}

	public ContractPasswordLogItem setUserId( int userId )
	{
		this.userId = userId;
		return this;
	}
}
