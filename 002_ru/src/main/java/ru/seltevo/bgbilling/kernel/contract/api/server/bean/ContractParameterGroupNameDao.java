/*
 * Caches all rows of contract_parameter_group_name in static fields shared by every instance of
 * the class. get() and list() take the class lock and call init(), which reloads when the cache is
 * empty or older than five minutes, then answer from the map or the list. updateImpl() and
 * delete() write to the database and then call reset(), so the next read reloads from the table.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import ru.seltevo.bgbilling.common.dao.AbstractIdDao;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractParameterGroupName;

public class ContractParameterGroupNameDao extends AbstractIdDao<ContractParameterGroupName>
{
	/**
	 * Time of the last load in milliseconds; zero, together with the null list and map, forces a
	 * reload.
	 */
	private static long time = 0;
	private static List<ContractParameterGroupName> list = null;
	private static Map<Integer, ContractParameterGroupName> map = null;

	public ContractParameterGroupNameDao( Connection con )
	{
		super( con, TABLE_NAME );
	}

	/**
	 * Callers must hold the class lock. The limit 1000*60*5L is 300000 ms, so a cache loaded at
	 * t=0 is reloaded by the first read after t=300000.
	 */
	private void init()
		throws SQLException
	{
		if( list == null || map == null || System.currentTimeMillis() - time > 1000*60*5L )
		{
			map = new HashMap<Integer, ContractParameterGroupName>();
			list = super.list( null, "title" );
			for( ContractParameterGroupName groupName : list )
				map.put( groupName.getId(), groupName );
			time = System.currentTimeMillis();
		}
	}

	/**
	 * Clears the static cache for every instance, not only this one.
	 */
	public void reset()
	{
		synchronized( ContractParameterGroupNameDao.class )
		{
			time = 0;
			list = null;
			map = null;
		}
	}

	@Override
	protected ContractParameterGroupName getFromRS( ResultSet rs )
		throws SQLException
	{
		ContractParameterGroupName contractParameterGroupName = new ContractParameterGroupName();
		// Columns are read by position, so the query must return id first and title second.
		contractParameterGroupName.setId( rs.getInt( 1 ) );
		contractParameterGroupName.setTitle( rs.getString( 2 ) );
		return contractParameterGroupName;
	}

	@Override
	protected void updateImpl( ContractParameterGroupName contractParameterGroupName )
		throws SQLException
	{
		Objects.requireNonNull( contractParameterGroupName, "contractParameterGroupName must be not null" );

		List<String> fields = Arrays.asList( "title" );
		try(PreparedStatement ps = prepareStatement( contractParameterGroupName, fields ))
		{
			int index = 1;
			ps.setString( index++, contractParameterGroupName.getTitle() );

			executeUpdate( contractParameterGroupName, index, ps );
		}
		// Runs only after the statement succeeds; an exception from executeUpdate skips the reset.
		reset();
	}

	@Override public ContractParameterGroupName get( int id )
		throws SQLException
	{
		synchronized( ContractParameterGroupNameDao.class )
		{
			init();
			// Returns null for an id that is not in the table.
			return map.get( id );
		}
	}

	@Override public List<ContractParameterGroupName> list()
		throws SQLException
	{
		synchronized( ContractParameterGroupNameDao.class )
		{
			init();
			// Returns the cached list itself, sorted by title, and the same list goes to every
			// caller until the next reload.
			return list;
		}
	}

	@Override public int delete( int id )
		throws SQLException
	{
		int result = super.delete( id );
		reset();
		return result;
	}

	private static final String TABLE_NAME = "contract_parameter_group_name";
}
