package ru.seltevo.bgbilling.kernel.tariff.option.server.bean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Периоды действия опций договора для тарификации (время в миллисекундах).
 */
public class ContractTariffOptionList
{
	/**
	 * Опция договора: код опции и период [timeFrom, timeTo), timeTo - Long.MAX_VALUE у бессрочной.
	 */
	public static class OptionItem
	{
		public final int contractOptionId;
		public final int optionId;
		public final long timeFrom;
		public final long timeTo;

		public OptionItem( int contractOptionId, int optionId, long timeFrom, long timeTo )
		{
			this.contractOptionId = contractOptionId;
			this.optionId = optionId;
			this.timeFrom = timeFrom;
			this.timeTo = timeTo;
		}
	}

	private final List<OptionItem> items;

	public ContractTariffOptionList( List<OptionItem> items )
	{
		this.items = items;
	}

	public int size()
	{
		return items.size();
	}

	/**
	 * @return опции, действующие в какой-либо момент отрезка [from, to], по коду опции
	 */
	public Map<Integer, OptionItem> map( long from, long to )
	{
		Map<Integer, OptionItem> result = new HashMap<>();
		for( OptionItem item : items )
		{
			// Overlap with the closed range [from, to] counts, but an end equal to from does not,
			// since the end is exclusive. A later item with the same option code replaces an
			// earlier one.
			if( item.timeFrom <= to && item.timeTo > from )
			{
				result.put( item.optionId, item );
			}
		}
		return result;
	}
}
