/*
 * Checks each HTTP request before its handler runs. When openGet is set, a GET passes with an
 * anonymous principal. Any other request needs credentials that ServerRequest.authenticate
 * accepts, and the user then travels on as a UserPrincipal carrying the numeric user id. A
 * rejected login asks the client to retry with Basic authentication, and a database error ends the
 * request with status 500.
 */
package ru.seltevo.bgbilling.server;

import java.sql.SQLException;

import javax.security.auth.login.LoginException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.sun.net.httpserver.Authenticator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpPrincipal;

import ru.seltevo.bgbilling.kernel.module.common.bean.User;

/**
 * Авторизация запросов контекста HTTP-сервера по HTTP Basic (см. {@link ServerRequest#authenticate}):
 * пользователь запроса - {@link UserPrincipal} (exchange.getPrincipal()). Запросы GET (описание
 * веб-сервиса, ?wsdl) при openGet пропускаются без авторизации.
 */
public class UserAuthenticator
	extends Authenticator
{
	private static final Logger logger = LogManager.getLogger();

	static final String REALM = "billing";

	/**
	 * Авторизованный пользователь запроса.
	 */
	public static class UserPrincipal
		extends HttpPrincipal
	{
		/**
		 * The id that ServiceInvoker passes to ServerRequest.call.
		 */
		private final int userId;

		public UserPrincipal( User user )
		{
			super( user.getLogin(), REALM );
			this.userId = user.getId();
		}

		public int getUserId()
		{
			return userId;
		}
	}

	private final boolean openGet;

	public UserAuthenticator( boolean openGet )
	{
		this.openGet = openGet;
	}

	@Override
	public Result authenticate( HttpExchange exchange )
	{
		if( openGet && "GET".equalsIgnoreCase( exchange.getRequestMethod() ) )
		{
			// Empty user name; this principal is not a UserPrincipal, so ServiceInvoker refuses
			// it.
			return new Success( new HttpPrincipal( "", REALM ) );
		}
		try
		{
			return new Success( new UserPrincipal( ServerRequest.authenticate( exchange ) ) );
		}
		catch( LoginException ex )
		{
			// The header is set before Retry(401) so the client is prompted for Basic credentials
			// in this realm.
			exchange.getResponseHeaders().set( "WWW-Authenticate", "Basic realm=\"" + REALM + "\"" );
			return new Retry( 401 );
		}
		catch( SQLException ex )
		{
			logger.error( ex.getMessage(), ex );
			return new Failure( 500 );
		}
	}
}
