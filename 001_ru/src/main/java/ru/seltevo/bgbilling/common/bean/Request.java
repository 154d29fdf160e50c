package ru.seltevo.bgbilling.common.bean;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.model.Period;

/**
 * Запрос XML-действия сервера: модуль, действие и параметры,
 * которые отправляются формой на &lt;base&gt;/executer.
 */
public class Request
{
	/**
	 * LinkedHashMap keeps parameters in the order they were first set. Setting a name again keeps
	 * its position.
	 */
	private final Map<String, String> params = new LinkedHashMap<>();

	public Request setModule( String module )
	{
		return setAttribute( "module", module );
	}

	public String getModule()
	{
		return params.get( "module" );
	}

	public Request setAction( String action )
	{
		return setAttribute( "action", action );
	}

	public String getAction()
	{
		return params.get( "action" );
	}

	/**
	 * Код экземпляра модуля (параметр mid).
	 */
	public Request setModuleId( int moduleId )
	{
		return setAttribute( "mid", moduleId );
	}

	/**
	 * Код договора (параметр cid).
	 */
	public Request setContractId( int contractId )
	{
		return setAttribute( "cid", contractId );
	}

	public Request setPageIndex( int pageIndex )
	{
		return setAttribute( "pageIndex", pageIndex );
	}

	public Request setPageSize( int pageSize )
	{
		return setAttribute( "pageSize", pageSize );
	}

	/**
	 * Период уходит параметрами date1 и date2 (dd.MM.yyyy), открытая граница не передаётся.
	 */
	public Request setPeriod( Period period )
	{
		if( period != null )
		{
			// An open bound is null, so it also removes a date set earlier under the same name.
			setAttribute( "date1", period.getDateFrom() );
			setAttribute( "date2", period.getDateTo() );
		}
		return this;
	}

	/**
	 * Значение null удаляет параметр, дата передаётся как dd.MM.yyyy.
	 */
	public Request setAttribute( String name, Object value )
	{
		if( value == null )
		{
			params.remove( name );
		}
		else if( value instanceof Date )
		{
			// Only the day survives; the time of day is dropped.
			params.put( name, TimeUtils.format( (Date)value, "dd.MM.yyyy" ) );
		}
		else
		{
			params.put( name, String.valueOf( value ) );
		}
		return this;
	}

	public String getAttribute( String name )
	{
		return params.get( name );
	}

	public Map<String, String> getParams()
	{
		// The live map is returned, so changes made through it change this request.
		return params;
	}

	@Override
	public String toString()
	{
		return params.toString();
	}
}
