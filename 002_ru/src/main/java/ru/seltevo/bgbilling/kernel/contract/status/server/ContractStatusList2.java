package ru.seltevo.bgbilling.kernel.contract.status.server;

import java.util.Calendar;
import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.status.common.bean.ContractStatus;

/**
 * Периоды статусов договора в оперативных данных договора, загруженные начиная с даты dataStart.
 */
public class ContractStatusList2
	extends ContractStatusList
{
	private final long dataStart;

	public ContractStatusList2( List<ContractStatus> list, Calendar dataStart )
	{
		super( list );
		// Stored as milliseconds, so later changes to the Calendar do not affect it.
		this.dataStart = dataStart.getTimeInMillis();
	}

	/**
	 * Начало загруженных данных: более ранние статусы в списке могут отсутствовать.
	 */
	public long getDataStart()
	{
		return dataStart;
	}
}
