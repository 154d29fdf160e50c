package ru.seltevo.bgbilling.server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Base64;

import javax.security.auth.Subject;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

import com.sun.net.httpserver.HttpExchange;

import seltevo.billing.server.admin.bgsecure.bean.UserLoginModule;

import ru.seltevo.bgbilling.kernel.base.server.logger.BGLogger;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.kernel.module.common.bean.User;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.sql.ConnectionSet;
import ru.seltevo.common.worker.ThreadContext;

/**
 * Запрос пользователя к серверу: авторизация (HTTP Basic, по таблице user через UserLoginModule) и
 * выполнение работы запроса в контексте сервера с соединением запроса, которое фиксируется по
 * окончании и откатывается при ошибке.
 */
public class ServerRequest
{
	/** Имя конфигурации JAAS (data/jaas.conf) авторизации пользователей. */
	public static final String LOGIN_CONFIG = "billing";

	/**
	 * Работа запроса с результатом.
	 */
	@FunctionalInterface
	public interface Body<T>
	{
		T call( ServerContext context, Connection con )
			throws Exception;
	}

	/**
	 * Работа запроса без результата.
	 */
	@FunctionalInterface
	public interface Call
	{
		void run( ServerContext context, Connection con )
			throws Exception;
	}

	/**
	 * @return пользователь с этим логином и паролем
	 * @throws LoginException пользователь не найден, заблокирован или пароль неверен
	 */
	public static User authenticate( String login, String password )
		throws LoginException, SQLException
	{
		// Rejected here, before the login module is called.
		if( login == null || password == null )
		{
			throw new FailedLoginException( "Не указан логин или пароль." );
		}
		Subject subject = UserLoginModule.auth( LOGIN_CONFIG, login, password );
		User user = UserLoginModule.getUser( subject );
		if( user == null )
		{
			throw new FailedLoginException( "Пользователь не авторизован." );
		}
		return user;
	}

	/**
	 * @return логин и пароль из заголовка Authorization: Basic или null, если его нет
	 */
	public static String[] getBasicCredentials( HttpExchange exchange )
	{
		String header = exchange.getRequestHeaders().getFirst( "Authorization" );
		// The scheme name is matched case-insensitively, since "basic " is also accepted.
		if( header == null || !header.regionMatches( true, 0, "Basic ", 0, 6 ) )
		{
			return null;
		}
		try
		{
			// Credentials are decoded as UTF-8. Malformed Base64 is treated the same as a missing
			// header.
			String pair = new String( Base64.getDecoder().decode( header.substring( 6 ).trim() ), StandardCharsets.UTF_8 );
			int pos = pair.indexOf( ':' );
			// Split at the first colon only, so the password may itself contain colons.
			return pos < 0 ? null : new String[] { pair.substring( 0, pos ), pair.substring( pos + 1 ) };
		}
		catch( IllegalArgumentException ex )
		{
			return null;
		}
	}

	/**
	 * @return пользователь запроса по HTTP Basic
	 * @throws LoginException нет логина и пароля или они неверны
	 */
	public static User authenticate( HttpExchange exchange )
		throws LoginException, SQLException
	{
		String[] credentials = getBasicCredentials( exchange );
		if( credentials == null )
		{
			throw new FailedLoginException( "Не указан логин или пароль." );
		}
		return authenticate( credentials[0], credentials[1] );
	}

	/**
	 * Отказ в доступе: 401 с запросом HTTP Basic и текстом причины.
	 */
	public static void refuse( HttpExchange exchange, String message )
		throws IOException
	{
		// valueOf turns a null message into the text "null" rather than failing.
		byte[] body = String.valueOf( message ).getBytes( StandardCharsets.UTF_8 );
		exchange.getResponseHeaders().set( "WWW-Authenticate", "Basic realm=\"" + UserAuthenticator.REALM + "\"" );
		exchange.getResponseHeaders().set( "Content-Type", "text/plain; charset=UTF-8" );
		// The exact body length is sent, so the response is not chunked.
		exchange.sendResponseHeaders( HttpURLConnection.HTTP_UNAUTHORIZED, body.length );
		try( OutputStream out = exchange.getResponseBody() )
		{
			out.write( body );
		}
	}

	/**
	 * Выполняет работу запроса пользователя userId в новом контексте сервера (он же - контекст потока)
	 * на соединении из пула: по окончании транзакция фиксируется, при ошибке откатывается и ошибка
	 * передаётся вызывающему.
	 */
	public static <T> T call( int userId, Body<T> body )
		throws Exception
	{
		try( ConnectionSet connectionSet = new ConnectionSet( Setup.getSetup().getDataSource() ) )
		{
			ServerContext context = new ServerContext( connectionSet, userId );
			// The previous context is returned and restored in finally, so a nested call leaves
			// the outer request's context in place.
			ThreadContext previous = ThreadContext.set( context );
			try
			{
				T result = body.call( context, context.getConnection() );
				// Commit is inside the try block, so a failing commit is also rolled back.
				context.commit();
				return result;
			}
			catch( Throwable ex )
			{
				try
				{
					context.rollback();
				}
				catch( Exception rollbackEx )
				{
					// A rollback failure is only logged, so the caller receives the original
					// error.
					BGLogger.error( rollbackEx );
				}
				throw ex;
			}
			finally
			{
				// This runs before the connection set is closed by try-with-resources.
				ThreadContext.set( previous );
			}
		}
	}

	/**
	 * То же, что {@link #call}, для работы без результата.
	 */
	public static void run( int userId, Call call )
		throws Exception
	{
		call( userId, ( context, con ) -> {
			call.run( context, con );
			return null;
		} );
	}
}
