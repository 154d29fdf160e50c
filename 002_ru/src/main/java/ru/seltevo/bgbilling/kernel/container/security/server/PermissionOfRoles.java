package ru.seltevo.bgbilling.kernel.container.security.server;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Optional;

import ru.seltevo.bgbilling.common.BGRuntimeException;
import ru.seltevo.bgbilling.kernel.base.server.DefaultContext;
import ru.seltevo.bgbilling.kernel.bgsecure.server.bean.RoleDao;
import ru.seltevo.bgbilling.kernel.module.common.bean.Role;
import ru.seltevo.bgbilling.kernel.module.common.bean.User;
import ru.seltevo.bgbilling.kernel.module.server.bean.UserManager;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Utils;
import ru.seltevo.common.worker.ThreadContext;

/**
 * Права пользователей по их ролям: наборы прав роли ограничивают пользователю домены и метки
 * договоров. Пользователь без роли - администратор, без ограничений. Данные читаются в соединении
 * текущего запроса (или из пула вне запроса).
 */
public class PermissionOfRoles
{
	private interface Read<T>
	{
		T read( Connection con )
			throws SQLException;
	}

	private static <T> T read( Read<T> read )
	{
		try
		{
			// Inside a request, reads use its connection, so they see its uncommitted changes;
			// that connection is not closed here.
			if( ThreadContext.get() instanceof DefaultContext context )
			{
				return read.read( context.getConnection() );
			}
			// Outside a request, a pooled connection is taken and closed after the read.
			try( Connection con = Setup.getSetup().getDBConnectionFromPool() )
			{
				return read.read( con );
			}
		}
		catch( SQLException ex )
		{
			throw new BGRuntimeException( ex );
		}
	}

	/**
	 * Пользователь, пустой - нет такого.
	 */
	public static Optional<User> getUserById( int userId )
	{
		// Ids of zero or below never reach the database.
		return userId > 0 ? Optional.ofNullable( read( con -> new UserManager( con ).get( userId ) ) ) : Optional.empty();
	}

	/**
	 * Роль пользователя, пустая - у пользователя нет роли.
	 */
	public static Optional<Role> getRoleByUserId( int userId )
	{
		Optional<User> user = getUserById( userId );
		if( user.isEmpty() || user.get().getRoleId() <= 0 )
		{
			return Optional.empty();
		}
		return Optional.ofNullable( read( con -> new RoleDao( con ).get( user.get().getRoleId() ) ) );
	}

	/**
	 * Администратор - пользователь без роли.
	 */
	public static boolean isAdmin( int userId )
	{
		// A missing user is never admin, even though it has no role.
		return getUserById( userId ).isPresent() && getRoleByUserId( userId ).isEmpty();
	}

	/**
	 * Право читать параметр объектов parameterId: список пользователей в настройке
	 * object.param.&lt;код&gt;.read.users (пусто - могут все); администратор читает всегда.
	 */
	public static boolean checkReadObjectParameter( int parameterId, int userId )
	{
		String users = Setup.getSetup().get( "object.param." + parameterId + ".read.users", "" );
		// The admin check reads the database, and it runs only when the list is set and lacks the
		// user.
		return Utils.isBlankString( users ) || Utils.toIntegerSet( users ).contains( userId ) || isAdmin( userId );
	}
}
