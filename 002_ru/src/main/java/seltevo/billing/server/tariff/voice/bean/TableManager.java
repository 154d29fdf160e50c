package seltevo.billing.server.tariff.voice.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Имена таблиц модулей телефонии: таблицы модуля начинаются с имени модуля (из таблицы module),
 * например "phone_range_map_5" у модуля phone с кодом 5.
 */
public class TableManager
{
	/**
	 * This is a static cache for all connections with no eviction. A renamed module keeps its old
	 * prefix until restart.
	 */
	private static final Map<Integer, String> PREFIXES = new ConcurrentHashMap<>();

	/**
	 * @return префикс таблиц модуля moduleId: "&lt;имя модуля&gt;_"; у неизвестного модуля - пустой
	 */
	public static String getPrefix( Connection con, int moduleId )
	{
		// Two threads may both miss and query the database, and both store the same prefix.
		String prefix = PREFIXES.get( moduleId );
		if( prefix == null )
		{
			try( PreparedStatement ps = con.prepareStatement( "SELECT name FROM module WHERE id=?" ) )
			{
				ps.setInt( 1, moduleId );
				try( ResultSet rs = ps.executeQuery() )
				{
					if( !rs.next() )
					{
						// Unknown modules are not cached, so each call for them queries again.
						return "";
					}
					prefix = rs.getString( 1 ) + "_";
				}
			}
			catch( SQLException ex )
			{
				// The method declares no checked exceptions, so the SQLException is wrapped
				// unchecked.
				throw new IllegalStateException( ex );
			}
			PREFIXES.put( moduleId, prefix );
		}
		return prefix;
	}
}
