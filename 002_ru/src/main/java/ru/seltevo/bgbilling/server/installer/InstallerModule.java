package ru.seltevo.bgbilling.server.installer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.server.Schema;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;

/**
 * Установка экземпляров модулей: их таблицы (разделы "-- @module" схемы) и отметки об установке
 * (в таблице setup, id installer.hash.&lt;код&gt;: "m" + код экземпляра модуля или код плагина).
 */
public class InstallerModule
{
	private static final String HASH = "installer.hash.";

	/**
	 * Создаёт таблицы экземпляра moduleId модуля name и отмечает его установленным.
	 */
	public static void initModule( Connection con, String name, int moduleId )
		throws SQLException
	{
		try
		{
			// IOException from reading the schema is wrapped, so callers handle only SQLException.
			Schema.updateModule( con, name, moduleId );
		}
		catch( java.io.IOException ex )
		{
			throw new SQLException( ex );
		}
		// REPLACE overwrites an existing mark, so reinstalling does not fail on a duplicate id.
		// The value stored is the module name.
		try( PreparedStatement ps = con.prepareStatement( "REPLACE INTO setup (id, value) VALUES (?, ?)" ) )
		{
			ps.setString( 1, HASH + "m" + moduleId );
			ps.setString( 2, name );
			ps.executeUpdate();
		}
	}

	/**
	 * Удаляет таблицы экземпляра moduleId (имя оканчивается на _&lt;код&gt;, у помесячных - ещё на _ГГГГММ)
	 * и отметку о его установке.
	 */
	public static void uninstallModuleInstance( Connection con, String name, int moduleId )
		throws SQLException
	{
		List<String> tables = new ArrayList<>();
		try( PreparedStatement ps = con.prepareStatement( "SELECT table_name FROM information_schema.TABLES WHERE table_schema=DATABASE()" );
			ResultSet rs = ps.executeQuery() )
		{
			while( rs.next() )
			{
				String table = rs.getString( 1 );
				// For moduleId 3, "contract_3" matches, and so does "log_3_" followed by six
				// digits. "log_13" does not, because "_" must come directly before the id.
				if( table.matches( ".*_" + moduleId + "(_\\d{6})?" ) )
				{
					tables.add( table );
				}
			}
		}
		// Names are collected first, and tables are dropped only after the result set is closed.
		for( String table : tables )
		{
			ServerUtils.dropExistTable( con, "`" + table + "`" );
		}
		// The installation mark is cleared on the caller's connection and is not committed here.
		clearHashById( con, "m" + moduleId );
	}

	/**
	 * Снимает отметку об установке компонента id: при следующей установке он инициализируется заново.
	 */
	public static void clearHashById( String id )
	{
		try( Connection con = Setup.getSetup().getDBConnectionFromPool() )
		{
			clearHashById( con, id );
			// Commits only when the pool connection is not in autocommit mode. SQLException is
			// rethrown unchecked.
			if( !con.getAutoCommit() )
			{
				con.commit();
			}
		}
		catch( SQLException ex )
		{
			throw new IllegalStateException( ex );
		}
	}

	private static void clearHashById( Connection con, String id )
		throws SQLException
	{
		try( PreparedStatement ps = con.prepareStatement( "DELETE FROM setup WHERE id=?" ) )
		{
			ps.setString( 1, HASH + id );
			ps.executeUpdate();
		}
	}
}
