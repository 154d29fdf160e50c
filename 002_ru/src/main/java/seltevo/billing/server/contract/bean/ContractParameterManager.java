/*
 * Caches the history flag of every contract parameter in a static map that is loaded on first use.
 * Reset clears the map, so the next isHistory call reloads it from the table.
 */
package seltevo.billing.server.contract.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Признак "вести историю" параметров договоров (флаг 1 в contract_parameters_pref.flags), общий
 * для сервера; сбрасывается при изменении параметров.
 */
public class ContractParameterManager
{
	/**
	 * The field is volatile so a map built by one thread is seen whole by others. Two threads may
	 * both load it, and the last assignment stays.
	 */
	private static volatile Map<Integer, Boolean> parametersHistoryMap;

	public static boolean isHistory( Connection con, int parameterId )
		throws SQLException
	{
		Map<Integer, Boolean> map = parametersHistoryMap;
		if( map == null )
		{
			map = new HashMap<>();
			try( PreparedStatement ps = con.prepareStatement( "SELECT id, flags FROM contract_parameters_pref" );
				ResultSet rs = ps.executeQuery() )
			{
				while( rs.next() )
				{
					// Only bit 0 counts: flags 5 gives true and flags 4 gives false. Parameter ids
					// absent from the table give false through getOrDefault.
					map.put( rs.getInt( 1 ), (rs.getInt( 2 ) & 1) > 0 );
				}
			}
			parametersHistoryMap = map;
		}
		return map.getOrDefault( parameterId, false );
	}

	public static void resetParametersHistoryMap()
	{
		parametersHistoryMap = null;
	}
}
