package ru.seltevo.common;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Набор строковых параметров с типизированным чтением по имени ключа.
 * Хранилище задают подклассы через get(key, def) и entrySet().
 */
public abstract class ParameterMap
	extends GeneralParameterMap
{
	/**
	 * @return значение или null, если параметра нет
	 */
	public String get( String key )
	{
		return get( key, null );
	}

	/**
	 * Значение, пустое или не являющееся числом, даёт def.
	 */
	public int getInt( String key, int def )
	{
		// A null value (no such parameter) also gives def.
		return Utils.parseInt( get( key, null ), def );
	}

	public long getLong( String key, long def )
	{
		String value = get( key, null );
		// Blank values give def. The value is trimmed first, so " 42 " reads as 42.
		if( Utils.isBlankString( value ) )
			return def;
		try
		{
			return Long.parseLong( value.trim() );
		}
		catch( NumberFormatException ex )
		{
			// Numbers outside the long range also throw NumberFormatException and so give def.
			return def;
		}
	}

	/**
	 * Истина - "1", "true", "yes", "on", ложь - "0", "false", "no", "off"; иначе def.
	 */
	public boolean getBoolean( String key, boolean def )
	{
		return Utils.parseBoolean( get( key, null ), def );
	}

	/**
	 * Запятая принимается как десятичный разделитель; значение, не являющееся числом, даёт def.
	 */
	public BigDecimal getBigDecimal( String key, BigDecimal def )
	{
		return Utils.parseBigDecimal( get( key, null ), def );
	}

	/**
	 * Параметры, ключи которых начинаются с prefix, с отрезанным префиксом:
	 * для prefix "mod." ключ "mod.a" становится "a".
	 */
	public ParameterMap sub( String prefix )
	{
		Map<String, String> result = new HashMap<>();
		for( Map.Entry<String, String> e : entrySet() )
		{
			// An empty prefix copies every parameter. A key equal to the prefix becomes the empty
			// key.
			if( e.getKey().startsWith( prefix ) )
				result.put( e.getKey().substring( prefix.length() ), e.getValue() );
		}
		// The result is a copy made at call time. Unlike inherit, it does not see later changes.
		return new DefaultParameterMap( result );
	}

	/**
	 * Набор, в котором параметры map перекрывают параметры этого набора с теми же ключами.
	 * Оба источника читаются при каждом обращении.
	 */
	public ParameterMap inherit( final ParameterMap map )
	{
		return new ParameterMap()
		{
			@Override
			protected void extract( final Map<String, String> data )
			{
				// The order matters: map is extracted second, so its values overwrite this set's
				// values for the same keys.
				ParameterMap.this.extract( data );
				map.extract( data );
			}

			@Override
			public Set<Map.Entry<String, String>> entrySet()
			{
				// A fresh map is built on every call, so changing the returned set affects neither
				// source.
				Map<String, String> data = new HashMap<>();
				extract( data );
				return data.entrySet();
			}

			@Override
			public String get( final String key, final String def )
			{
				// A null from map falls through to this set. def is used only when neither set has
				// the key.
				String result = map.get( key, null );
				return result != null ? result : ParameterMap.this.get( key, def );
			}
		};
	}

	/**
	 * Копирует все параметры в data.
	 */
	protected void extract( final Map<String, String> data )
	{
		for( Map.Entry<String, String> e : entrySet() )
			data.put( e.getKey(), e.getValue() );
	}

	/**
	 * @return копия параметров
	 */
	public Map<String, String> getMap()
	{
		Map<String, String> result = new HashMap<>();
		extract( result );
		return result;
	}

	/**
	 * @return строки key=value, каждая с переводом строки (их читает new Preferences( data, "\n" ))
	 */
	@Override
	public String toString()
	{
		StringBuilder result = new StringBuilder();
		// A value that holds '\n' breaks the one-line-per-parameter format.
		for( Map.Entry<String, String> e : entrySet() )
			result.append( e.getKey() ).append( '=' ).append( e.getValue() ).append( '\n' );
		return result.toString();
	}

	/**
	 * Набор параметров поверх готового Map.
	 */
	public static class DefaultParameterMap
		extends ParameterMap
	{
		protected final Map<String, String> data;

		public DefaultParameterMap( Map<String, String> data )
		{
			// The map is wrapped, not copied: later changes to it show through, and entrySet
			// exposes it directly.
			this.data = data;
		}

		@Override
		public String get( String key, String def )
		{
			String result = data.get( key );
			// A null value stored in the map is treated as absent.
			return result != null ? result : def;
		}

		@Override
		public Set<Map.Entry<String, String>> entrySet()
		{
			return data.entrySet();
		}
	}
}
