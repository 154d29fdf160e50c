/*
 * Adapts the id-keyed DAO to the Directory contract. Each directory method forwards to the
 * matching inherited get, list, update or delete call, so a subclass only has to supply table
 * access. The constructors pass the connection, table name, module id and optional month straight
 * to the parent.
 */
package ru.seltevo.bgbilling.common.dao;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.common.model.Id;

public abstract class AbstractDirectoryIdDao<B extends Id>
	extends AbstractIdDao<B>
	implements Directory<B>
{
	public AbstractDirectoryIdDao(Connection con, String tableName, int moduleID, Date month) {
		super(con, tableName, moduleID, month);
	}

	/**
	 * Takes the same arguments as the (con, tableName, moduleID) constructor with the int and the
	 * String swapped, and both call the same three-argument parent constructor.
	 */
	public AbstractDirectoryIdDao( Connection con, int moduleID, String tableName ) {
		super( con, tableName, moduleID );
	}

	public AbstractDirectoryIdDao( Connection con, String tableName, int moduleID ) {
		super( con, tableName, moduleID );
	}

	public B getDirectoryItem( int id )
		throws SQLException
	{
		return get( id );
	}

	public B getDirectoryItem( String title )
		throws SQLException
	{
		return get( title );
	}

	public List<B> directoryItems()
		throws SQLException
	{
		return list();
	}

	/**
	 * Returns the argument itself rather than re-reading the row, so the result is the object as
	 * it stands after update.
	 */
	public B updateDirectoryItem( B k )
		throws SQLException
	{
		update( k );
		return k;
	}

	public int deleteDirectoryItem( int id )
		throws SQLException
	{
		return delete( id );
	}
}
