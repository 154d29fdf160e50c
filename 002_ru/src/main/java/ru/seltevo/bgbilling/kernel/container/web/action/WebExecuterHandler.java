/*
 * Serves one HTTP request to the subscriber cabinet. Parameters from the query string and a POST
 * body are merged, and Basic credentials are checked against the contract number and password. An
 * action class is then found by name and performed for that contract inside ServerRequest.run. Its
 * XML result is sent either transformed by the page's XSL or as raw XML. Failures are logged, a
 * plain-text 500 is sent only if no response has started, and the exchange is closed in every
 * case.
 */
package ru.seltevo.bgbilling.kernel.container.web.action;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import ru.seltevo.bgbilling.kernel.base.server.logger.BGLogger;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;
import ru.seltevo.bgbilling.kernel.module.common.bean.User;
import ru.seltevo.bgbilling.server.ServerRequest;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;

/**
 * Личный кабинет абонента (&lt;base&gt;/webexecuter): абонент входит по HTTP Basic номером договора и
 * его паролем. Параметры запроса: module (модуль ядра, например contract), action (действие
 * Action&lt;action&gt; пакета ru.seltevo.bgbilling.kernel.&lt;module&gt;.basic.server.action.web),
 * method (метод действия; без него - execute) и параметры действия. Ответ - страница результата
 * (HTML по XSL страницы) или, если страница не задана, XML результата.
 */
public class WebExecuterHandler
	implements HttpHandler
{
	/**
	 * Filled with the module and then the action, e.g. module "contract" and action "Balance" give
	 * ru.seltevo.bgbilling.kernel.contract.basic.server.action.web.ActionBalance.
	 */
	private static final String ACTION_CLASS = "ru.seltevo.bgbilling.kernel.%s.basic.server.action.web.Action%s";

	@Override
	public void handle( HttpExchange exchange )
		throws IOException
	{
		try
		{
			Map<String, String> parameters = readParameters( exchange );
			String[] credentials = ServerRequest.getBasicCredentials( exchange );
			// A missing header and wrong credentials both give a null contract and the same 401
			// answer.
			Contract contract = credentials != null ? authenticate( credentials[0], credentials[1] ) : null;
			if( contract == null )
			{
				exchange.getResponseHeaders().set( "WWW-Authenticate", "Basic realm=\"billing web\"" );
				// A length of -1 tells HttpExchange that the response has no body.
				exchange.sendResponseHeaders( HttpURLConnection.HTTP_UNAUTHORIZED, -1 );
				return;
			}

			Class<? extends AbstractAction> actionClass = findAction( parameters.get( "module" ), parameters.get( "action" ) );
			if( actionClass == null )
			{
				send( exchange, HttpURLConnection.HTTP_NOT_FOUND, "text/plain; charset=UTF-8", ("Неизвестное действие: " + parameters.get( "module" ) + "/" + parameters.get( "action" )).getBytes( StandardCharsets.UTF_8 ) );
				return;
			}

			// A new action instance is made for each request, so its state is not shared between
			// requests.
			AbstractAction action = actionClass.getDeclaredConstructor().newInstance();
			ServerRequest.run( User.USER_CONTRACT, ( context, con ) -> action
				.init( new AbstractAction.ActionContext( new AbstractAction.Request( parameters ), context ), con, Setup.getSetup(), User.USER_CONTRACT, contract.getId() )
				.perform( parameters.get( "method" ) ) );

			// The document and page are read after run returns, so they reflect what perform left
			// in the action.
			Document document = action.toDocument();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			String page = action.getPage();
			if( page != null )
			{
				XSLManager.getInstance().transform( new DOMSource( document ), page, new StreamResult( out ) );
				send( exchange, HttpURLConnection.HTTP_OK, "text/html; charset=UTF-8", out.toByteArray() );
			}
			else
			{
				XMLUtils.serialize( document, out, "UTF-8" );
				send( exchange, HttpURLConnection.HTTP_OK, "text/xml; charset=UTF-8", out.toByteArray() );
			}
		}
		catch( Exception ex )
		{
			BGLogger.error( ex );
			// getResponseCode stays -1 until headers have been sent. If the failure came after a
			// response had started, only the log records it.
			if( exchange.getResponseCode() == -1 )
			{
				// String.valueOf turns a null message into the text "null" instead of failing.
				send( exchange, HttpURLConnection.HTTP_INTERNAL_ERROR, "text/plain; charset=UTF-8", String.valueOf( ex.getMessage() ).getBytes( StandardCharsets.UTF_8 ) );
			}
		}
		finally
		{
			exchange.close();
		}
	}

	/**
	 * Договор с этим номером и непустым паролем, совпавшим с переданным, или null.
	 */
	static Contract authenticate( String title, String password )
		throws Exception
	{
		return ServerRequest.call( User.USER_CONTRACT, ( context, con ) -> {
			Contract contract = new ContractDao( con, User.USER_CONTRACT ).getByTitle( title );
			// A contract with an empty password can never log in, even if the request also sends
			// an empty password.
			return contract != null && Utils.notEmptyString( contract.getPassword() ) && contract.getPassword().equals( password ) ? contract : null;
		} );
	}

	static Class<? extends AbstractAction> findAction( String module, String action )
	{
		// Names may contain only word characters, and the module must start with a lowercase
		// letter. So the formatted class name can get no extra dots or other characters; for
		// example, module "contract.x" is rejected.
		if( module == null || action == null || !module.matches( "[a-z]\\w*" ) || !action.matches( "\\w+" ) )
		{
			return null;
		}
		try
		{
			Class<?> clazz = Class.forName( String.format( ACTION_CLASS, module, action ) );
			// A class that exists but is not an AbstractAction is treated the same as a missing
			// one.
			return AbstractAction.class.isAssignableFrom( clazz ) ? clazz.asSubclass( AbstractAction.class ) : null;
		}
		catch( ClassNotFoundException ex )
		{
			return null;
		}
	}

	private static Map<String, String> readParameters( HttpExchange exchange )
		throws IOException
	{
		Map<String, String> result = new LinkedHashMap<>();
		// The query string is parsed first and putIfAbsent keeps the first value. So with
		// "?action=a" and a POST body "action=b", the action is "a"; repeated keys also keep their
		// first value.
		parse( exchange.getRequestURI().getRawQuery(), result );
		if( "POST".equalsIgnoreCase( exchange.getRequestMethod() ) )
		{
			try( InputStream in = exchange.getRequestBody() )
			{
				// The body is read as UTF-8 form data whatever the request's Content-Type is.
				parse( new String( in.readAllBytes(), StandardCharsets.UTF_8 ), result );
			}
		}
		return result;
	}

	private static void parse( String form, Map<String, String> result )
	{
		if( form == null || form.isEmpty() )
		{
			return;
		}
		for( String pair : form.split( "&" ) )
		{
			int pos = pair.indexOf( '=' );
			if( !pair.isEmpty() )
			{
				// A pair without "=" gets an empty value, e.g. "debug" maps to "". Empty pairs,
				// such as those produced by "&&", are skipped.
				result.putIfAbsent( URLDecoder.decode( pos < 0 ? pair : pair.substring( 0, pos ), StandardCharsets.UTF_8 ),
					pos < 0 ? "" : URLDecoder.decode( pair.substring( pos + 1 ), StandardCharsets.UTF_8 ) );
			}
		}
	}

	private static void send( HttpExchange exchange, int code, String contentType, byte[] body )
		throws IOException
	{
		// Headers must be set before sendResponseHeaders, since they cannot change afterwards; the
		// exact body length is declared in advance.
		exchange.getResponseHeaders().set( "Content-Type", contentType );
		exchange.sendResponseHeaders( code, body.length );
		try( OutputStream out = exchange.getResponseBody() )
		{
			out.write( body );
		}
	}
}
