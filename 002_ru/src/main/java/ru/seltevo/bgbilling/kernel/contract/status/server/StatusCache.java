/*
 * Loads all contract status titles once, on first use, into a shared instance and answers title
 * lookups from memory after that. Later changes to the table are not seen.
 */
package ru.seltevo.bgbilling.kernel.contract.status.server;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import ru.seltevo.bgbilling.common.BGRuntimeException;
import ru.seltevo.bgbilling.server.util.Setup;

/**
 * Названия статусов договоров (таблица contract_status_type), читаются один раз.
 */
public class StatusCache
{
	/**
	 * volatile makes the fully loaded instance visible to other threads through the double-checked
	 * lock in getInstance.
	 */
	private static volatile StatusCache instance;

	private final Map<Integer, String> titles = new HashMap<>();

	public static StatusCache getInstance()
	{
		if( instance == null )
		{
			synchronized( StatusCache.class )
			{
				if( instance == null )
				{
					// If load throws, instance stays null, so the next call tries the database
					// again.
					instance = load();
				}
			}
		}
		return instance;
	}

	private static StatusCache load()
	{
		StatusCache result = new StatusCache();
		try( Connection con = Setup.getSetup().getDBConnectionFromPool();
			PreparedStatement ps = con.prepareStatement( "SELECT id, title FROM contract_status_type" );
			ResultSet rs = ps.executeQuery() )
		{
			while( rs.next() )
			{
				result.titles.put( rs.getInt( 1 ), rs.getString( 2 ) );
			}
		}
		catch( SQLException ex )
		{
			throw new BGRuntimeException( ex );
		}
		return result;
	}

	/**
	 * Название статуса или его код в скобках, если такого статуса нет.
	 */
	public String getStatusTitle( int status )
	{
		// Unknown codes are shown in brackets, e.g. status 7 with no row gives "[7]".
		return titles.getOrDefault( status, "[" + status + "]" );
	}
}
