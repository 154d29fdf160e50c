package ru.seltevo.oss.kernel.directories.address.server.bean;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Записи адресного справочника, параметры которых читаются одним запросом: таблица (table_id
 * в address_config) - код записи.
 */
public class ParameterIds
{
	private final Map<String, Integer> ids = new LinkedHashMap<>();

	public ParameterIds add( String tableId, int recordId )
	{
		ids.put( tableId, recordId );
		return this;
	}

	public Map<String, Integer> getIds()
	{
		return ids;
	}

	public int getCount()
	{
		return ids.size();
	}
}
