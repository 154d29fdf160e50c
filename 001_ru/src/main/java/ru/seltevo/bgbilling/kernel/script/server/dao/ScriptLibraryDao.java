/*
 * Loads and saves script libraries by id or by name, along with revision data: the last user and
 * the change time. On save the database sets change_time with NOW(), and updateImpl then rereads
 * the row so the object carries the stored time. deleteFull removes the LIBRARY backups before the
 * library itself.
 */
package ru.seltevo.bgbilling.kernel.script.server.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import ru.seltevo.bgbilling.common.dao.AbstractIdDao;
import ru.seltevo.bgbilling.kernel.script.common.bean.Revision;
import ru.seltevo.bgbilling.kernel.script.common.bean.ScriptLibrary;
import ru.seltevo.bgbilling.kernel.script.common.enums.ScriptType;
import ru.seltevo.bgbilling.server.util.ServerUtils;

/**
 * Библиотеки скриптов (таблица script_library); время изменения ставит база.
 */
public class ScriptLibraryDao
	extends AbstractIdDao<ScriptLibrary>
{
	public ScriptLibraryDao( Connection con )
	{
		super( con, "script_library" );
	}

	@Override
	public List<ScriptLibrary> list()
		throws SQLException
	{
		return list( null, "name" );
	}

	/**
	 * Библиотеки без текста скрипта.
	 */
	public List<ScriptLibrary> pureList()
		throws SQLException
	{
		List<ScriptLibrary> result = list();
		// The texts are dropped only after loading, so the full scripts are still read from the
		// database.
		result.forEach( l -> l.setScript( null ) );
		return result;
	}

	public ScriptLibrary getByName( String name )
		throws SQLException
	{
		// GlobalScriptInvoker uses this lookup to choose a library over a class with the same
		// name.
		return get( "name=?", name );
	}

	/**
	 * Ревизия библиотеки: кто и когда изменял её последним; null - нет библиотеки.
	 */
	public Revision getRevisionProperties( int id )
		throws SQLException
	{
		// The LEFT JOIN keeps the revision when the user row is missing; userName is then null.
		String query = "SELECT l.user_id, l.change_time, u.name FROM script_library AS l LEFT JOIN user AS u ON u.id=l.user_id WHERE l.id=?";
		try( PreparedStatement ps = con.prepareStatement( query ) )
		{
			ps.setInt( 1, id );
			try( ResultSet rs = ps.executeQuery() )
			{
				return rs.next() ? new Revision().setId( id ).setUserId( rs.getInt( 1 ) ).setTimeRevision( rs.getTimestamp( 2 ) ).setUserName( rs.getString( 3 ) ) : null;
			}
		}
	}

	/**
	 * Удаляет библиотеку вместе с её резервными копиями.
	 */
	public void deleteFull( int id )
		throws SQLException
	{
		// Backups are deleted first; if that throws, the library is left in place.
		new ScriptBackupDao( con ).deleteBackups( id, ScriptType.LIBRARY );
		delete( id );
	}

	@Override
	protected ScriptLibrary getFromRS( ResultSet rs )
		throws SQLException
	{
		return new ScriptLibrary().setName( rs.getString( "name" ) ).setId( rs.getInt( "id" ) ).setTitle( rs.getString( "title" ) )
			.setScript( rs.getString( "script" ) ).setUserId( rs.getInt( "user_id" ) ).setTimeRevision( rs.getTimestamp( "change_time" ) );
	}

	@Override
	protected void updateImpl( ScriptLibrary lib )
		throws SQLException
	{
		// An id above zero updates the existing row. Zero or below inserts a new row, and the
		// generated id is written back into lib.
		boolean update = lib.getId() > 0;
		String query = update ? "UPDATE script_library SET name=?, title=?, script=?, user_id=?, change_time=NOW() WHERE id=?"
			: "INSERT INTO script_library (name, title, script, user_id, change_time) VALUES (?, ?, ?, ?, NOW())";
		try( PreparedStatement ps = con.prepareStatement( query, Statement.RETURN_GENERATED_KEYS ) )
		{
			ps.setString( 1, lib.getName() );
			ps.setString( 2, lib.getTitle() );
			ps.setString( 3, lib.getScript() );
			ps.setInt( 4, lib.getUserId() );
			if( update )
			{
				ps.setInt( 5, lib.getId() );
			}
			ps.executeUpdate();
			if( !update )
			{
				lib.setId( ServerUtils.lastInsertId( ps ) );
			}
		}
		// The row is reread after saving so lib gets the change_time set by the database, which
		// costs one more query.
		lib.setTimeRevision( get( lib.getId() ).getTimeRevision() );
	}
}
