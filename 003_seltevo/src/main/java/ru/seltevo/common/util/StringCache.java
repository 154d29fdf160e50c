package ru.seltevo.common.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Ограниченный кеш строк: равные строки заменяются одним экземпляром.
 * При переполнении вытесняется строка, к которой дольше всего не обращались. Потокобезопасен.
 */
public class StringCache
{
	private final Map<String, String> cache;

	/**
	 * @param size наибольшее число хранимых строк
	 */
	public StringCache( final int size )
	{
		// Access order makes iteration run from least to most recently used, and removeEldestEntry
		// then drops one entry once size is exceeded. With size 0 nothing is kept.
		this.cache = new LinkedHashMap<String, String>( 16, 0.75f, true )
		{
			@Override
			protected boolean removeEldestEntry( Map.Entry<String, String> eldest )
			{
				return size() > size;
			}
		};
	}

	/**
	 * @return ранее сохранённая равная строка или сама str (она и сохраняется); null для null
	 */
	public String intern( final String str )
	{
		if( str == null )
			return null;
		// The lock is needed because in access order even a hit reorders the map.
		synchronized( cache )
		{
			String result = cache.putIfAbsent( str, str );
			return result != null ? result : str;
		}
	}
}
