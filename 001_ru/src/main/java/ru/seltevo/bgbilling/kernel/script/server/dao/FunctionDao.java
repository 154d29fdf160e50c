/*
 * Reads script functions through a cache keyed by id. The cache is static, so all FunctionDao
 * instances and connections share it. get fills it on the first successful read, delete removes
 * one entry, and resetFunctionCache drops all of them. Saving through updateImpl is refused.
 */
package ru.seltevo.bgbilling.kernel.script.server.dao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ru.seltevo.bgbilling.common.dao.AbstractIdDao;
import ru.seltevo.bgbilling.kernel.script.common.bean.Function;

/**
 * Функции скриптов событий (таблица script_function); прочитанные функции кэшируются до
 * {@link #resetFunctionCache} (изменение функции).
 */
public class FunctionDao
	extends AbstractIdDao<Function>
{
	private static final Map<Integer, Function> functionCache = new ConcurrentHashMap<>();

	public static void resetFunctionCache()
	{
		functionCache.clear();
	}

	public FunctionDao( Connection con )
	{
		super( con, "script_function" );
	}

	@Override
	public Function get( int id )
		throws SQLException
	{
		Function function = functionCache.get( id );
		// Ids with no row are not cached, so each lookup of a missing id goes to the database
		// again.
		if( function == null )
		{
			function = super.get( id );
			if( function != null )
			{
				functionCache.put( id, function );
			}
		}
		return function;
	}

	@Override
	public int delete( int id )
		throws SQLException
	{
		// The entry is removed before the delete; if the delete throws, the next get simply
		// rereads the row.
		functionCache.remove( id );
		return super.delete( id );
	}

	@Override
	protected Function getFromRS( ResultSet rs )
		throws SQLException
	{
		return new Function().setId( rs.getInt( "id" ) ).setTitle( rs.getString( "title" ) ).setScript( rs.getString( "script" ) )
			.setScriptId( rs.getInt( "script_id" ) ).setType( rs.getInt( "type" ) ).setUserId( rs.getInt( "user_id" ) )
			.setTimeRevision( rs.getTimestamp( "change_time" ) );
	}

	@Override
	protected void updateImpl( Function function )
		throws SQLException
	{
		throw new UnsupportedOperationException( "functions are edited as scripts" );
	}
}
