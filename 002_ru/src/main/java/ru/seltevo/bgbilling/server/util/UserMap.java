package ru.seltevo.bgbilling.server.util;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Map;

import ru.seltevo.bgbilling.common.BGRuntimeException;
import ru.seltevo.bgbilling.kernel.module.common.bean.User;
import ru.seltevo.bgbilling.kernel.module.server.bean.UserManager;

/**
 * Пользователи сервера по кодам (с пользователями 0 - сервер и -1 - абонент): читаются при первом
 * обращении и перечитываются {@link #initUserMap(Connection)} после изменения пользователей.
 */
public class UserMap
{
	private static volatile Map<Integer, User> map;

	public static void initUserMap( Connection con )
		throws SQLException
	{
		// The whole map is replaced at once. Readers holding the previous map keep a consistent,
		// unmodifiable snapshot.
		map = Collections.unmodifiableMap( new UserManager( con ).getUsersMap() );
	}

	public static Map<Integer, User> getMap()
	{
		// No lock: concurrent first calls may each read the users. The last assignment stays.
		if( map == null )
		{
			try( Connection con = Setup.getSetup().getDBConnectionFromPool() )
			{
				initUserMap( con );
			}
			catch( SQLException ex )
			{
				throw new BGRuntimeException( ex );
			}
		}
		return map;
	}

	/**
	 * Пользователь или null - нет такого.
	 */
	public static User getUser( int userId )
	{
		// null for an unknown code.
		return getMap().get( userId );
	}
}
