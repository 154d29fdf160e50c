/*
 * Starts the billing HTTP server: installs the given setup, updates the database schema, publishes
 * SOAP endpoints and HTTP handlers, then starts listening and loads scheduled jobs.
 * publishServices walks ServiceList, asks getModuleIds for the module instances of each entry and
 * publishes one endpoint per instance. getModulePath builds each endpoint's address and
 * getServiceName its WSDL service name. The schema is updated before any service or handler is
 * registered, and jobs are loaded only after the server has started.
 */
package ru.seltevo.bgbilling.server;

import jakarta.jws.WebService;
import jakarta.xml.ws.Endpoint;
import jakarta.xml.ws.WebServiceFeature;
import jakarta.xml.ws.soap.MTOM;
import jakarta.xml.ws.soap.MTOMFeature;
import jakarta.xml.ws.spi.Provider;

import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.Executors;

import javax.xml.namespace.QName;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.oss.kernel.job.server.JobScheduler;
import ru.seltevo.oss.kernel.job.server.JobStore;

/**
 * Сервер: читает настройки data/data.properties, создаёт недостающие таблицы БД, публикует
 * веб-сервисы из {@link ServiceList} по адресам &lt;base&gt;/executer/&lt;модуль&gt;/[&lt;код модуля&gt;/]&lt;интерфейс&gt;
 * и обработчики XML-действий (/executer) и обновления клиента (/clientUpdate) на порту http.port.
 */
public class Server
{
	private static final Logger logger = LogManager.getLogger();

	/**
	 * Pairs of path and class name. The classes are loaded by name, so a handler missing from the
	 * build only leaves its path unserved.
	 */
	private static final String[][] HANDLERS = {
		{ "/executer", "ru.seltevo.bgbilling.server.http.ExecuterHandler" },
		{ "/clientUpdate", "ru.seltevo.bgbilling.server.http.ClientUpdateHandler" },
		{ "/webexecuter", "ru.seltevo.bgbilling.kernel.container.web.action.WebExecuterHandler" }
	};

	public static void main( String[] args )
		throws Exception
	{
		start( Setup.getSetup() );
	}

	/**
	 * Запускает сервер с настройками setup (они становятся настройками сервера).
	 *
	 * @return работающий HTTP-сервер (остановить - stop)
	 */
	public static HttpServer start( Setup setup )
		throws Exception
	{
		Setup.setSetup( setup );
		if( System.getProperty( "java.security.auth.login.config" ) == null )
		{
			// A login config given as a JVM property wins; otherwise auth.config from the setup is
			// used, defaulting to data/jaas.conf.
			System.setProperty( "java.security.auth.login.config", setup.get( "auth.config", "data/jaas.conf" ) );
		}

		try( Connection con = setup.getDBConnectionFromPool() )
		{
			// Tables are created before anything is published, and the connection goes back to the
			// pool right afterwards.
			Schema.update( con );
		}

		HttpServer server = HttpServer.create( new InetSocketAddress( setup.get( "http.host", "0.0.0.0" ), setup.getInt( "http.port", 8080 ) ), 0 );
		server.setExecutor( Executors.newCachedThreadPool() );

		publishServices( server, setup );

		for( String[] handler : HANDLERS )
		{
			try
			{
				// Each handler needs a public no-argument constructor. Only ClassNotFoundException
				// is tolerated; any other reflection failure aborts start.
				server.createContext( handler[0], (HttpHandler)Class.forName( handler[1] ).getDeclaredConstructor().newInstance() );
			}
			catch( ClassNotFoundException ex )
			{
				logger.warn( "Handler " + handler[1] + " is not in the build, " + handler[0] + " is not served" );
			}
		}

		server.start();
		// задания по расписанию (таблицы oss_job*, их создаёт JobStore)
		JobScheduler jobScheduler = setup.getJobScheduler();
		// job.load.period defaults to 60.
		jobScheduler.load( new JobStore( setup, jobScheduler, "oss", 0 ), setup.getInt( "job.load.period", 60 ) );
		logger.info( "Server started on port " + server.getAddress().getPort() );
		return server;
	}

	private static void publishServices( HttpServer server, Setup setup )
		throws SQLException
	{
		// One authenticator instance guards every service context.
		UserAuthenticator authenticator = new UserAuthenticator( true );
		for( ServiceList.Entry entry : ServiceList.getEntries() )
		{
			for( int moduleId : getModuleIds( setup, entry.module ) )
			{
				// Example: InetDeviceService in ru.seltevo.bgbilling.modules.inet.common.service
				// with module id 3 gives
				// /executer/ru.seltevo.bgbilling.modules.inet/3/InetDeviceService; a kernel
				// service (id 0) has no id segment.
				String path = "/executer/" + getModulePath( entry.iface ) + "/" + (moduleId > 0 ? moduleId + "/" : "") + entry.iface.getSimpleName();
				HttpContext context = server.createContext( path );
				context.setAuthenticator( authenticator );

				List<WebServiceFeature> features = new ArrayList<>();
				MTOM mtom = entry.iface.getAnnotation( MTOM.class );
				if( mtom != null )
				{
					// The MTOM annotation is read from the interface, not from the implementation
					// class.
					features.add( new MTOMFeature( mtom.enabled(), mtom.threshold() ) );
				}
				// A null binding id selects the provider's default binding, and each published
				// instance gets its own ServiceInvoker built with its module id.
				Endpoint endpoint = Provider.provider().createEndpoint( null, entry.implClass, new ServiceInvoker( entry.implClass, moduleId ),
					features.toArray( new WebServiceFeature[0] ) );

				QName serviceName = getServiceName( entry.iface );
				Map<String, Object> properties = new HashMap<>();
				properties.put( Endpoint.WSDL_SERVICE, serviceName );
				properties.put( Endpoint.WSDL_PORT, new QName( serviceName.getNamespaceURI(), entry.iface.getSimpleName() + "Port" ) );
				endpoint.setProperties( properties );
				endpoint.publish( context );
				logger.info( "Published " + entry.implClass.getName() + " at " + path );
			}
		}
	}

	/**
	 * @return коды модулей с именем module из таблицы module (module "*" - всех модулей); для сервиса ядра
	 *         (module == null) - 0
	 */
	private static List<Integer> getModuleIds( Setup setup, String module )
		throws SQLException
	{
		List<Integer> result = new ArrayList<>();
		if( module == null )
		{
			// Kernel services are published once, with id 0, without a database query.
			result.add( 0 );
			return result;
		}
		// When module is "*", the second condition is true for every row, so all modules match. If
		// no rows match, the entry is not published at all.
		try( Connection con = setup.getDBConnectionFromPool(); PreparedStatement ps = con.prepareStatement( "SELECT id FROM module WHERE name=? OR ?='*' ORDER BY id" ) )
		{
			ps.setString( 1, module );
			ps.setString( 2, module );
			try( ResultSet rs = ps.executeQuery() )
			{
				while( rs.next() )
				{
					result.add( rs.getInt( 1 ) );
				}
			}
		}
		return result;
	}

	/**
	 * Часть адреса сервиса с модулем, как её строит клиент (WSClient): пакет интерфейса, у пакетов
	 * ru.seltevo.bgbilling и ru.seltevo.oss - без окончания .common.service или .common.
	 */
	static String getModulePath( Class<?> iface )
	{
		// Example: ru.seltevo.bgbilling.modules.voice.common.service ends as
		// ru.seltevo.bgbilling.modules.voice. At most one suffix is stripped, and packages outside
		// both prefixes are returned unchanged.
		String module = iface.getPackage().getName();
		if( module.startsWith( "ru.seltevo.bgbilling." ) || module.startsWith( "ru.seltevo.oss." ) )
		{
			if( module.endsWith( ".common.service" ) )
			{
				module = module.substring( 0, module.length() - ".common.service".length() );
			}
			else if( module.endsWith( ".common" ) )
			{
				module = module.substring( 0, module.length() - ".common".length() );
			}
		}
		return module;
	}

	/**
	 * Имя сервиса, как его ищет клиент: targetNamespace и serviceName интерфейса, по умолчанию -
	 * пространство имён по пакету и простое имя интерфейса.
	 */
	static QName getServiceName( Class<?> iface )
	{
		WebService webService = iface.getAnnotation( WebService.class );
		String namespace = webService != null ? webService.targetNamespace() : "";
		if( namespace.isEmpty() )
		{
			// http://<пакет в обратном порядке>/
			StringTokenizer st = new StringTokenizer( iface.getPackage().getName(), "." );
			String[] parts = new String[st.countTokens()];
			for( int i = parts.length - 1; i >= 0; i-- )
			{
				parts[i] = st.nextToken();
			}
			namespace = "http://" + String.join( ".", parts ) + "/";
		}
		String name = webService != null ? webService.serviceName() : "";
		// An interface without @WebService, or with empty attributes, falls back to the
		// package-derived namespace and its simple name.
		return new QName( namespace, name.isEmpty() ? iface.getSimpleName() : name );
	}
}
