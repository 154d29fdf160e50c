/*
 * Maps rows of the user table to UserInfo holding id and name, for lookups only. updateImpl throws
 * UnsupportedOperationException, so any update through this DAO fails.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.server.bean;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import ru.seltevo.bgbilling.common.dao.AbstractDirectoryIdDao;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.UserInfo;

/**
 * Справочник пользователей (код и имя) по таблице user; пользователи изменяются через UserManager.
 */
public class UserInfoDao
	extends AbstractDirectoryIdDao<UserInfo>
{
	public UserInfoDao( Connection con )
	{
		super( con, "user", 0 );
	}

	@Override
	protected UserInfo getFromRS( ResultSet rs )
		throws SQLException
	{
		// Only the id and name columns are read.
		return new UserInfo( rs.getInt( "id" ), rs.getString( "name" ) );
	}

	@Override
	protected void updateImpl( UserInfo userInfo )
		throws SQLException
	{
		throw new UnsupportedOperationException( "users are edited through UserManager" );
	}
}
