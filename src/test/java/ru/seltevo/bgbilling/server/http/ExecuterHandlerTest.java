package ru.seltevo.bgbilling.server.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpServer;

import seltevo.billing.module.common.TransferData;

import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.server.Server;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.XMLUtils;

/**
 * XML-действия через &lt;base&gt;/executer на запущенном сервере: меню клиента, журнал запросов,
 * ошибка действия и неизвестное действие, отказ при неверном пароле.
 */
public class ExecuterHandlerTest
{
	private static final String DB = "bgb_test_executer";

	private static Setup setup;
	private static HttpServer server;
	private static URL executer;

	@BeforeClass
	public static void start()
		throws Exception
	{
		try( Connection con = DriverManager.getConnection( "jdbc:mariadb://127.0.0.1:3306/", "root", "" ); Statement st = con.createStatement() )
		{
			st.executeUpdate( "DROP DATABASE IF EXISTS " + DB );
		}
		int port;
		try( ServerSocket socket = new ServerSocket( 0 ) )
		{
			port = socket.getLocalPort();
		}
		setup = new Setup( "data", "data" );
		setup.set( "db.url", "jdbc:mariadb://127.0.0.1:3306/" + DB + "?createDatabaseIfNotExist=true" );
		setup.set( "http.port", String.valueOf( port ) );
		server = Server.start( setup );
		executer = new URL( "http://127.0.0.1:" + port + "/executer" );
	}

	@AfterClass
	public static void stop()
		throws Exception
	{
		if( server != null )
		{
			server.stop( 0 );
		}
		setup.close();
	}

	private static Document request( String login, String password, Request request )
		throws IOException
	{
		TransferData transferData = new TransferData( executer );
		transferData.setUser( login, password );
		return transferData.getDocument( request );
	}

	@Test
	public void menuAndToolBar()
		throws Exception
	{
		Document doc = request( "admin", "admin", new Request().setModule( "admin" ).setAction( "MenuAndToolBar" ) );
		Element data = doc.getDocumentElement();
		assertEquals( "ok", data.getAttribute( "status" ) );
		assertEquals( "1", data.getAttribute( "userId" ) );

		Document menu;
		try( InputStream in = ExecuterHandlerTest.class.getResourceAsStream( "/seltevo/billing/server/admin/menu.xml" ) )
		{
			menu = XMLUtils.parseDocument( in.readAllBytes() );
		}
		NodeList expected = ((Element)menu.getElementsByTagName( "menuBar" ).item( 0 )).getElementsByTagName( "item" );
		NodeList items = XMLUtils.selectElement( doc, "//menuBar" ).getElementsByTagName( "item" );
		assertTrue( expected.getLength() > 0 );
		assertEquals( expected.getLength(), items.getLength() );
		for( int i = 0; i < items.getLength(); i++ )
		{
			assertEquals( ((Element)expected.item( i )).getAttribute( "class" ), ((Element)items.item( i )).getAttribute( "class" ) );
		}
		for( String node : new String[] { "toolBar", "params", "moduleParams", "pluginParams" } )
		{
			assertEquals( node, 1, doc.getElementsByTagName( node ).getLength() );
		}
	}

	@Test
	public void requestsAreLoggedAndErrorsReturnErrorStatus()
		throws Exception
	{
		request( "admin", "admin", new Request().setModule( "admin" ).setAction( "MenuAndToolBar" ).setContractId( 5 ) );

		String today = new SimpleDateFormat( "dd.MM.yyyy" ).format( new Date() );
		Document doc = request( "admin", "admin", new Request().setModule( "admin" ).setAction( "FindQueryLog" )
			.setAttribute( "date1", today ).setAttribute( "date2", today ) );
		assertEquals( "ok", doc.getDocumentElement().getAttribute( "status" ) );
		boolean found = false;
		for( Element row : XMLUtils.selectElements( doc, "//table/data/row" ) )
		{
			found |= "admin + MenuAndToolBar".equals( row.getAttribute( "f5" ) ) && row.getAttribute( "f0" ).contains( "cid=5" );
		}
		assertTrue( "MenuAndToolBar request in query_log", found );

		// действие с ошибкой: недопустимый список договоров
		doc = request( "admin", "admin", new Request().setModule( "admin" ).setAction( "FindQueryLog" ).setAttribute( "contractList", "1; DROP" ) );
		assertEquals( "error", doc.getDocumentElement().getAttribute( "status" ) );
		assertTrue( XMLUtils.selectText( doc, "//data/message" ).contains( "Invalid id list" ) );

		doc = request( "admin", "admin", new Request().setModule( "admin" ).setAction( "NoSuchAction" ) );
		assertEquals( "error", doc.getDocumentElement().getAttribute( "status" ) );
		assertTrue( XMLUtils.selectText( doc, "//data/message" ).contains( "admin/NoSuchAction" ) );
	}

	@Test
	public void wrongPasswordIsRefused()
		throws Exception
	{
		try
		{
			request( "admin", "wrong", new Request().setModule( "admin" ).setAction( "MenuAndToolBar" ) );
			fail( "a wrong password must be refused" );
		}
		catch( IOException ex )
		{
			assertTrue( ex.getMessage(), ex.getMessage().contains( "401" ) );
		}
	}
}
