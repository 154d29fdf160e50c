/*
 * Holds a contract's status periods as an unmodifiable copy and finds the one in force at a given
 * moment by scanning all of them.
 */
package ru.seltevo.bgbilling.kernel.contract.status.server;

import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.status.common.bean.ContractStatus;
import ru.seltevo.common.TimeUtils;

/**
 * Периоды статусов договора (неизменяемый список, по порядку начала).
 */
public class ContractStatusList
{
	protected final List<ContractStatus> list;

	public ContractStatusList( List<ContractStatus> list )
	{
		// A null list becomes empty. List.copyOf rejects null elements with NullPointerException,
		// and later changes to the caller's list do not reach this one.
		this.list = List.copyOf( list != null ? list : new ArrayList<>() );
	}

	public List<ContractStatus> getList()
	{
		return list;
	}

	/**
	 * Статус, действующий в момент time, или null.
	 */
	public ContractStatus getStatus( long time )
	{
		ContractStatus result = null;
		for( ContractStatus status : list )
		{
			if( TimeUtils.dateInRange( new java.util.Date( time ), status.getDateFrom(), status.getDateTo() ) )
			{
				// The scan does not stop at a match, so when periods overlap, the last matching
				// one in list order wins.
				result = status;
			}
		}
		return result;
	}
}
