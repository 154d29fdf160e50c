/*
 * Keeps track of which module codes each contract has, in contract_module. getContractModuleSet is
 * the common read. getContractModules maps its codes to module objects from the server's
 * ModuleCache, and add uses it to avoid inserting a pair twice. add and delete run one statement
 * per module on the given connection. Both reuse a single prepared statement.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.kernel.module.server.ModuleCache;

/**
 * Модули договоров (таблица contract_module: договор cid, модуль mid).
 */
public class ContractModuleDao
{
	private static final String TABLE = "contract_module";

	private final Connection con;

	public ContractModuleDao( Connection con )
	{
		this.con = con;
	}

	/**
	 * Коды модулей договора по возрастанию.
	 */
	public Set<Integer> getContractModuleSet( int contractId )
		throws SQLException
	{
		// The TreeSet gives ascending order and merges any duplicate rows for the same contract
		// and module.
		Set<Integer> result = new TreeSet<>();
		try( PreparedStatement ps = con.prepareStatement( "SELECT mid FROM " + TABLE + " WHERE cid=?" ) )
		{
			ps.setInt( 1, contractId );
			try( ResultSet rs = ps.executeQuery() )
			{
				while( rs.next() )
				{
					result.add( rs.getInt( 1 ) );
				}
			}
		}
		return result;
	}

	/**
	 * Модули договора из кэша модулей сервера; модули, которых на сервере уже нет, пропускаются.
	 */
	public List<BGModule> getContractModules( int contractId )
		throws SQLException, BGException
	{
		List<BGModule> result = new ArrayList<>();
		// Iteration follows the ascending set, so the modules come back ordered by code.
		for( int moduleId : getContractModuleSet( contractId ) )
		{
			BGModule module = ModuleCache.getInstance().getModule( moduleId );
			if( module != null )
			{
				result.add( module );
			}
		}
		return result;
	}

	public int getContractCountByModuleId( int moduleId )
		throws SQLException
	{
		try( PreparedStatement ps = con.prepareStatement( "SELECT COUNT(*) FROM " + TABLE + " WHERE mid=?" ) )
		{
			ps.setInt( 1, moduleId );
			try( ResultSet rs = ps.executeQuery() )
			{
				// COUNT(*) always yields one row. The 0 branch only covers a missing row.
				return rs.next() ? rs.getInt( 1 ) : 0;
			}
		}
	}

	/**
	 * Добавляет модули к договору; уже добавленные пропускаются.
	 */
	public void add( int contractId, Collection<Integer> moduleIds )
		throws SQLException
	{
		// The current set is loaded once before the loop and then updated in memory, so duplicates
		// are caught both against the database and within moduleIds.
		Set<Integer> current = getContractModuleSet( contractId );
		try( PreparedStatement ps = con.prepareStatement( "INSERT INTO " + TABLE + " (cid, mid) VALUES (?, ?)" ) )
		{
			for( int moduleId : moduleIds )
			{
				// Set.add returns false for a code already present. For example, with current {1,
				// 3} and moduleIds [3, 5, 5], only 5 is inserted, and only once.
				if( current.add( moduleId ) )
				{
					ps.setInt( 1, contractId );
					ps.setInt( 2, moduleId );
					ps.executeUpdate();
				}
			}
		}
	}

	public void delete( int contractId, Collection<Integer> moduleIds )
		throws SQLException
	{
		try( PreparedStatement ps = con.prepareStatement( "DELETE FROM " + TABLE + " WHERE cid=? AND mid=?" ) )
		{
			// A code the contract does not have deletes zero rows and raises no error. Every code
			// in moduleIds is attempted.
			for( int moduleId : moduleIds )
			{
				ps.setInt( 1, contractId );
				ps.setInt( 2, moduleId );
				ps.executeUpdate();
			}
		}
	}
}
