/*
 * Counts contracts per parameter group in one grouped query and returns a map from group code to
 * count. Groups with no contracts are absent from the map rather than mapped to zero.
 */
package seltevo.billing.server.contract.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Сводные данные по договорам.
 */
public class ContractManager
{
	private final Connection con;

	public ContractManager( Connection con )
	{
		this.con = con;
	}

	/**
	 * Количество договоров по группам параметров.
	 */
	public Map<Integer, Integer> getContractParameterGroupCountMap()
		throws SQLException
	{
		Map<Integer, Integer> result = new HashMap<>();
		try( PreparedStatement ps = con.prepareStatement( "SELECT pgid, COUNT(*) FROM contract GROUP BY pgid" );
			ResultSet rs = ps.executeQuery() )
		{
			while( rs.next() )
			{
				result.put( rs.getInt( 1 ), rs.getInt( 2 ) );
			}
		}
		return result;
	}
}
