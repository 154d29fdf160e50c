package ru.seltevo.bgbilling.server;

import static org.junit.Assert.assertEquals;

import jakarta.xml.ws.BindingProvider;
import jakarta.xml.ws.Service;
import jakarta.xml.ws.soap.MTOMFeature;

import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.w3c.dom.Document;

import com.sun.net.httpserver.HttpServer;

import ru.seltevo.bgbilling.client.BGClientR;
import ru.seltevo.bgbilling.client.runner.BGClientRunnerUtil;
import ru.seltevo.bgbilling.client.util.ClientSetup;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.XMLUtils;
import seltevo.billing.module.admin.DBInfo;
import seltevo.billing.module.common.DBInfoManager;
import seltevo.billing.module.common.TransferData;

/**
 * Сервер тестов: своя новая БД на MariaDB 127.0.0.1:3306, свободный порт, запуск кодом запуска
 * сервера (Server.start) и клиенты его веб-сервисов по адресам, которые строит WSClient.
 */
public class TestServer
	implements AutoCloseable
{
	/** Адрес БД теста, без параметров. */
	public final String url;
	/** Порт HTTP сервера. */
	public final int port;
	/** http://127.0.0.1:port/executer */
	public final String base;
	public final Setup setup;
	public final HttpServer server;
	private String userHome;

	private TestServer( String db, String[] sql, String... settings )
		throws Exception
	{
		// The database is dropped before anything else, so every start begins from a new database.
		// sql runs right after the drop, before the server connects.
		dropDatabase( db, sql );
		// Port 0 lets the system pick a free port. The socket is closed at once so the HTTP server
		// can bind that port.
		try( ServerSocket socket = new ServerSocket( 0 ) )
		{
			port = socket.getLocalPort();
		}
		url = "jdbc:mariadb://127.0.0.1:3306/" + db;
		base = "http://127.0.0.1:" + port + "/executer";
		setup = new Setup( "data", "data" );
		// createDatabaseIfNotExist lets the driver create the dropped database on first connect.
		// The url field stays without parameters for connection().
		setup.set( "db.url", url + "?createDatabaseIfNotExist=true" );
		setup.set( "http.port", String.valueOf( port ) );
		// settings are read as key, value pairs. A trailing key without a value is ignored, so {
		// "a", "1", "b" } sets only a.
		for( int i = 0; i + 1 < settings.length; i += 2 )
		{
			setup.set( settings[i], settings[i + 1] );
		}
		server = Server.start( setup );
	}

	/**
	 * Запускает сервер на новой БД db; settings - пары ключ, значение поверх data/data.properties.
	 */
	public static TestServer start( String db, String... settings )
		throws Exception
	{
		return new TestServer( db, new String[0], settings );
	}

	/**
	 * Запускает сервер на новой БД db, где до запуска выполнены запросы sql (таблицы - с именем БД),
	 * например заведены экземпляры модулей: сервисы модулей публикуются при запуске.
	 */
	public static TestServer startAfter( String db, String... sql )
		throws Exception
	{
		return new TestServer( db, sql );
	}

	/**
	 * Удаляет БД db и выполняет запросы sql (таблицы - с именем БД), например CREATE DATABASE.
	 */
	public static void dropDatabase( String db, String... sql )
		throws SQLException
	{
		// The connection goes to the server with no database selected, since that database is
		// being dropped. db is put into the statement as it is, so it must be a plain name.
		try( Connection con = DriverManager.getConnection( "jdbc:mariadb://127.0.0.1:3306/", "root", "" ); Statement st = con.createStatement() )
		{
			st.executeUpdate( "DROP DATABASE IF EXISTS " + db );
			for( String query : sql )
			{
				st.executeUpdate( query );
			}
		}
	}

	/** Соединение с БД теста. */
	public Connection connection()
		throws SQLException
	{
		// Each call opens a new connection outside the pool; the caller closes it.
		return DriverManager.getConnection( url, "root", "" );
	}

	/** Выполняет запросы queries в БД теста. */
	public void sql( String... queries )
		throws SQLException
	{
		try( Connection con = connection(); Statement st = con.createStatement() )
		{
			for( String query : queries )
			{
				st.executeUpdate( query );
			}
		}
	}

	/** Строки ответа на запрос query: значения столбцов через пробел. */
	public static List<String> rows( Statement st, String query )
		throws SQLException
	{
		List<String> result = new ArrayList<>();
		try( ResultSet rs = st.executeQuery( query ) )
		{
			int n = rs.getMetaData().getColumnCount();
			while( rs.next() )
			{
				StringBuilder row = new StringBuilder();
				for( int i = 1; i <= n; i++ )
				{
					// A NULL column is appended as the text null, so a row (1, NULL, 'x') becomes
					// "1 null x".
					row.append( i > 1 ? " " : "" ).append( rs.getString( i ) );
				}
				result.add( row.toString() );
			}
		}
		return result;
	}

	/** XML-действие request, как его шлёт клиент (TransferData), от имени login/password. */
	public Document request( String login, String password, Request request )
		throws Exception
	{
		TransferData transferData = new TransferData( new URL( base ) );
		transferData.setUser( login, password );
		return transferData.getDocument( request );
	}

	/** XML-действие request от имени admin/admin; ответ должен быть ok. */
	public Document action( Request request )
		throws Exception
	{
		Document doc = request( "admin", "admin", request );
		// The failure message is the text of //data/message from the reply, empty if there is
		// none.
		assertEquals( XMLUtils.selectText( doc, "//data/message", "" ), "ok", doc.getDocumentElement().getAttribute( "status" ) );
		return doc;
	}

	/** XML-действие module/action с параметрами name, value, ... от имени admin/admin; ответ должен быть ok. */
	public Document executer( String module, String action, Object... params )
		throws Exception
	{
		Request request = new Request().setModule( module ).setAction( action );
		// A trailing name without a value is ignored. Names are turned into text with
		// String.valueOf.
		for( int i = 0; i + 1 < params.length; i += 2 )
		{
			request.setAttribute( String.valueOf( params[i] ), params[i + 1] );
		}
		return action( request );
	}

	/**
	 * Клиент без окна: этот сервер с учётной записью admin/admin - в настройках запускающей программы
	 * в папке home (она - user.home до close) и активный сервер клиента; настройки клиента, как при его запуске.
	 */
	public DBInfo client( File home )
		throws Exception
	{
		// Headless mode is set before any client code touches AWT. The previous user.home is kept
		// so close can put it back.
		System.setProperty( "java.awt.headless", "true" );
		userHome = System.getProperty( "user.home" );
		System.setProperty( "user.home", home.getAbsolutePath() );
		DBInfo saved = new DBInfo().setDbServerKey( "test" ).setDbServerTitle( "test" ).setDbServerURL( base ).setSaveAccount( true );
		saved.setDbServerLogin( "admin" );
		saved.setDbServerPassword( "admin" );
		// The servers config is saved after user.home is moved, so it lands in home and not in the
		// real home folder.
		BGClientRunnerUtil.saveServersConfig( List.of( saved ), "test", "all", false );
		DBInfo info = DBInfoManager.getManager().getInfo( "test" );
		DBInfoManager.getManager().setActiveDBInfo( info );
		ClientSetup.initSetup( BGClientR.class.getResource( "setup.properties" ) );
		return info;
	}

	/** Атрибут attribute элементов ответа doc, выбранных выражением XPath expression. */
	public static List<String> attributes( Document doc, String expression, String attribute )
	{
		List<String> result = new ArrayList<>();
		XMLUtils.selectElements( doc, expression ).forEach( e -> result.add( e.getAttribute( attribute ) ) );
		return result;
	}

	/** Клиент веб-сервиса ядра под admin/admin. */
	public <T> T port( Class<T> iface )
		throws Exception
	{
		return port( iface, 0, "admin", "admin" );
	}

	/** Клиент веб-сервиса модуля moduleId (0 - сервис ядра) под admin/admin. */
	public <T> T port( Class<T> iface, int moduleId )
		throws Exception
	{
		return port( iface, moduleId, "admin", "admin" );
	}

	/**
	 * Клиент веб-сервиса iface: адрес base/пакет интерфейса без .common.service/[moduleId/]интерфейс,
	 * пространство имён - пакет интерфейса в обратном порядке.
	 */
	public <T> T port( Class<T> iface, int moduleId, String login, String password )
		throws Exception
	{
		String pkg = iface.getPackage().getName();
		// For RangeMapService in ru.seltevo.bgbilling.kernel.base.phone.common.service with
		// moduleId 1, this gives base/ru.seltevo.bgbilling.kernel.base.phone/1/RangeMapService.
		// moduleId 0 adds no segment.
		String address = base + "/" + pkg.replace( ".common.service", "" ) + "/" + (moduleId > 0 ? moduleId + "/" : "") + iface.getSimpleName();
		String[] parts = pkg.split( "\\." );
		StringBuilder ns = new StringBuilder( "http://" );
		for( int i = parts.length - 1; i >= 0; i-- )
		{
			ns.append( parts[i] ).append( i > 0 ? "." : "/" );
		}
		Service service = Service.create( new URL( address + "?wsdl" ), new QName( ns.toString(), iface.getSimpleName() ) );
		// MTOM lets binary data, such as the DataHandler of an export, travel as an attachment.
		T port = service.getPort( iface, new MTOMFeature() );
		BindingProvider bp = (BindingProvider)port;
		// The endpoint is set to the address without ?wsdl, so calls go there whatever address the
		// WSDL names.
		bp.getRequestContext().put( BindingProvider.ENDPOINT_ADDRESS_PROPERTY, address );
		// The credentials go as HTTP Basic authentication with every call of this port.
		bp.getRequestContext().put( BindingProvider.USERNAME_PROPERTY, login );
		bp.getRequestContext().put( BindingProvider.PASSWORD_PROPERTY, password );
		return port;
	}

	@Override
	public void close()
		throws Exception
	{
		if( server != null )
		{
			// stop(0) stops the HTTP server without waiting for open exchanges to finish.
			server.stop( 0 );
		}
		setup.close();
		// user.home is restored only when client() changed it.
		if( userHome != null )
		{
			System.setProperty( "user.home", userHome );
		}
	}
}
