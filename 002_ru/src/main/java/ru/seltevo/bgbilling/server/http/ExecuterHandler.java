/*
 * Handles XML action requests. handle authenticates the user, keeps one value per parameter, runs
 * execute, logs the request with writeQueryLog and sends the serialized document. execute finds
 * the class with findAction and runs it on the master connection or, with ActionConType SLAVE, on
 * the slave one. It turns action failures into an error document, so these still get status 200,
 * and only failures outside execute give 500. readParameters and parse also serve
 * ClientUpdateHandler.
 */
package ru.seltevo.bgbilling.server.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.login.LoginException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import seltevo.billing.server.ActionBase;
import seltevo.billing.server.ActionConType;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.base.server.logger.BGLogger;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.kernel.module.common.bean.User;
import ru.seltevo.bgbilling.server.ServerRequest;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.sql.ConnectionSet;
import ru.seltevo.common.worker.ThreadContext;

/**
 * XML-действия (&lt;base&gt;/executer): форма с параметрами module, action и параметрами действия
 * от пользователя, авторизованного по HTTP Basic. Выполняет класс Action&lt;action&gt; модуля
 * на соединении запроса и возвращает документ data со статусом ok; при ошибке - документ
 * со статусом error (message - для BGMessageException) и текстом ошибки в элементе message.
 * Каждый запрос пишется в журнал query_log_YYYYMM.
 */
public class ExecuterHandler
	implements HttpHandler
{
	/** Пакеты действий модуля: seltevo.billing.server.&lt;module&gt;.action и ru.seltevo.bgbilling.kernel.&lt;module&gt;.server.action. */
	private static final String[] ACTION_CLASSES = {
		"seltevo.billing.server.%s.action.Action%s",
		"ru.seltevo.bgbilling.kernel.%s.server.action.Action%s"
	};

	@Override
	public void handle( HttpExchange exchange )
		throws IOException
	{
		try
		{
			User user;
			try
			{
				user = ServerRequest.authenticate( exchange );
			}
			catch( LoginException ex )
			{
				// The return still passes through finally, which closes the exchange.
				ServerRequest.refuse( exchange, ex.getMessage() );
				return;
			}

			Map<String, String> parameters = new LinkedHashMap<>();
			// Only the first value of a repeated parameter is kept, e.g. a=1&a=2 gives a=1; order
			// follows the request, query string first.
			readParameters( exchange ).forEach( ( name, values ) -> parameters.put( name, values.get( 0 ) ) );

			Document document = execute( user.getId(), parameters );

			// Runs after execute whatever its status, and before the reply; writeQueryLog catches
			// its own errors, so logging never stops the response.
			writeQueryLog( user.getId(), exchange.getRemoteAddress().getAddress().getHostAddress(), parameters );

			// Serialized into memory first so the exact length can go into the headers.
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			XMLUtils.serialize( document, data, "UTF-8" );
			exchange.getResponseHeaders().set( "Content-Type", "text/xml; charset=UTF-8" );
			exchange.sendResponseHeaders( HttpURLConnection.HTTP_OK, data.size() );
			try( OutputStream out = exchange.getResponseBody() )
			{
				data.writeTo( out );
			}
		}
		catch( Exception ex )
		{
			BGLogger.error( ex );
			if( exchange.getResponseCode() == -1 )
			{
				exchange.sendResponseHeaders( HttpURLConnection.HTTP_INTERNAL_ERROR, -1 );
			}
		}
		finally
		{
			exchange.close();
		}
	}

	/**
	 * Выполняет действие на новом документе ответа; ошибка даёт документ со статусом error/message.
	 */
	private Document execute( int userId, Map<String, String> parameters )
		throws Exception
	{
		Document document = XMLUtils.newDocument();
		// The action fills rootNode; on failure this document is dropped along with anything the
		// action added, and a new one is built.
		Element rootNode = XMLUtils.createElement( document, "data" );
		try
		{
			String module = parameters.get( "module" );
			String action = parameters.get( "action" );
			Class<? extends ActionBase> actionClass = findAction( module, action );
			if( actionClass == null )
			{
				throw new BGException( "Неизвестное действие: " + module + "/" + action );
			}

			ActionConType conType = actionClass.getAnnotation( ActionConType.class );
			// Only an explicit SLAVE value selects the slave connection; without the annotation,
			// ServerRequest.run is used.
			boolean slave = conType != null && conType.value() == ActionConType.SLAVE;

			// Needs a no-argument constructor; if creating the instance fails, that too becomes an
			// error document.
			ActionBase actionBase = actionClass.getDeclaredConstructor().newInstance();

			ServerRequest.Call call = ( context, con ) -> actionBase.init( context, con, userId, parameters, rootNode ).doAction();
			if( slave )
			{
				runOnSlave( userId, call );
			}
			else
			{
				ServerRequest.run( userId, call );
			}

			// status=ok is set only after the call returns without an exception.
			rootNode.setAttribute( "status", "ok" );
			return document;
		}
		catch( Exception ex )
		{
			// BGMessageException is not logged as an error, and it gets status message instead of
			// error.
			if( !(ex instanceof BGMessageException) )
			{
				BGLogger.error( ex );
			}

			Document error = XMLUtils.newDocument();
			Element errorNode = XMLUtils.createElement( error, "data" );
			errorNode.setAttribute( "status", ex instanceof BGMessageException ? "message" : "error" );
			// Falls back to toString() when the exception has no message, so the element never
			// gets null text.
			XMLUtils.createTextNode( XMLUtils.createElement( errorNode, "message" ), ex.getMessage() != null ? ex.getMessage() : ex.toString() );
			return error;
		}
	}

	/**
	 * Как {@link ServerRequest#run}, но на соединении для чтения (реплики, если она задана).
	 */
	private static void runOnSlave( int userId, ServerRequest.Call call )
		throws Exception
	{
		try( ConnectionSet connectionSet = new ConnectionSet( Setup.getSetup().getSlaveDataSource() ) )
		{
			ServerContext context = new ServerContext( connectionSet, userId );
			// The previous thread context is saved and restored in finally, so the thread keeps
			// its earlier context after the call.
			ThreadContext previous = ThreadContext.set( context );
			try
			{
				call.run( context, context.getConnection() );
				// Commits after success; on any exception it rolls back, then rethrows to execute.
				context.commit();
			}
			catch( Exception ex )
			{
				context.rollback();
				throw ex;
			}
			finally
			{
				ThreadContext.set( previous );
			}
		}
	}

	/**
	 * Класс действия модуля или null, если такого действия нет.
	 */
	static Class<? extends ActionBase> findAction( String module, String action )
	{
		// Both names must match these patterns before they are put into a class name; e.g.
		// module=contract, action=Tree first tries
		// seltevo.billing.server.contract.action.ActionTree.
		if( module == null || action == null || !module.matches( "[a-zA-Z]\\w*(\\.[a-zA-Z]\\w*)*" ) || !action.matches( "\\w+" ) )
		{
			return null;
		}
		for( String pattern : ACTION_CLASSES )
		{
			try
			{
				Class<?> clazz = Class.forName( String.format( pattern, module, action ) );
				// A class that exists but is abstract or not an ActionBase does not stop the
				// search; the next pattern is tried.
				if( ActionBase.class.isAssignableFrom( clazz ) && !java.lang.reflect.Modifier.isAbstract( clazz.getModifiers() ) )
				{
					return clazz.asSubclass( ActionBase.class );
				}
			}
			catch( ClassNotFoundException ex )
			{
			}
		}
		return null;
	}

	/**
	 * Журнал запросов: таблица query_log_YYYYMM месяца запроса, создаётся при первой записи.
	 * Пишется отдельным соединением, поэтому остаётся и при откате действия.
	 */
	private void writeQueryLog( int userId, String ip, Map<String, String> parameters )
	{
		Date now = new Date();
		// The name uses the year and month of the request time, yyyyMM, so each month has its own
		// table.
		String table = "query_log_" + new SimpleDateFormat( "yyyyMM" ).format( now );

		StringBuilder query = new StringBuilder();
		parameters.forEach( ( name, value ) -> {
			// module and action go into their own columns; every other parameter becomes a
			// name=value line of query.
			if( !"module".equals( name ) && !"action".equals( name ) )
			{
				query.append( query.length() > 0 ? "\n" : "" ).append( name ).append( '=' ).append( value );
			}
		} );

		int cid;
		try
		{
			// A cid that is missing or not an integer is logged as 0.
			cid = Integer.parseInt( parameters.getOrDefault( "cid", "0" ).trim() );
		}
		catch( NumberFormatException ex )
		{
			cid = 0;
		}

		try( Connection con = Setup.getSetup().getDBConnectionFromPool() )
		{
			try( Statement st = con.createStatement() )
			{
				// The table name comes only from the formatted time; CREATE TABLE IF NOT EXISTS
				// runs on every request, so the month's first request creates the table.
				st.executeUpdate( "CREATE TABLE IF NOT EXISTS " + table + " ("
					+ " dt DATETIME NOT NULL,"
					+ " user INT NOT NULL,"
					+ " ip VARCHAR(50) NOT NULL DEFAULT '',"
					+ " module VARCHAR(100) NOT NULL DEFAULT '',"
					+ " action VARCHAR(100) NOT NULL DEFAULT '',"
					+ " cid INT NOT NULL DEFAULT 0,"
					+ " query TEXT,"
					+ " KEY dt (dt), KEY user (user), KEY cid (cid) )" );
			}
			try( PreparedStatement ps = con.prepareStatement( "INSERT INTO " + table + " (dt, user, ip, module, action, cid, query) VALUES (?, ?, ?, ?, ?, ?, ?)" ) )
			{
				ps.setTimestamp( 1, new Timestamp( now.getTime() ) );
				ps.setInt( 2, userId );
				ps.setString( 3, ip );
				ps.setString( 4, parameters.getOrDefault( "module", "" ) );
				ps.setString( 5, parameters.getOrDefault( "action", "" ) );
				ps.setInt( 6, cid );
				ps.setString( 7, query.toString() );
				ps.executeUpdate();
			}
			if( !con.getAutoCommit() )
			{
				con.commit();
			}
		}
		catch( Exception ex )
		{
			// Errors are only logged, so a failed write never changes the reply.
			BGLogger.error( ex );
		}
	}

	/**
	 * Параметры строки запроса и тела формы (application/x-www-form-urlencoded, UTF-8).
	 */
	static Map<String, List<String>> readParameters( HttpExchange exchange )
		throws IOException
	{
		Map<String, List<String>> result = new LinkedHashMap<>();
		// getRawQuery keeps percent escapes, and parse decodes names and values only after
		// splitting, so an encoded & or = inside a value does not split it.
		parse( exchange.getRequestURI().getRawQuery(), result );
		// The body is read only for POST and ignored for other methods.
		if( "POST".equalsIgnoreCase( exchange.getRequestMethod() ) )
		{
			try( InputStream in = exchange.getRequestBody() )
			{
				parse( new String( in.readAllBytes(), StandardCharsets.UTF_8 ), result );
			}
		}
		return result;
	}

	private static void parse( String form, Map<String, List<String>> result )
	{
		if( form == null || form.isEmpty() )
		{
			return;
		}
		for( String pair : form.split( "&" ) )
		{
			if( pair.isEmpty() )
			{
				continue;
			}
			int pos = pair.indexOf( '=' );
			// A pair without '=' becomes a name with an empty value, e.g. "flag" gives flag="";
			// repeated names append to the same list.
			String name = URLDecoder.decode( pos < 0 ? pair : pair.substring( 0, pos ), StandardCharsets.UTF_8 );
			String value = pos < 0 ? "" : URLDecoder.decode( pair.substring( pos + 1 ), StandardCharsets.UTF_8 );
			result.computeIfAbsent( name, k -> new ArrayList<>() ).add( value );
		}
	}
}
