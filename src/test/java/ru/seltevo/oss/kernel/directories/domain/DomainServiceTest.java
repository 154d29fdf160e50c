package ru.seltevo.oss.kernel.directories.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import jakarta.xml.ws.BindingProvider;
import jakarta.xml.ws.Service;

import java.net.ServerSocket;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Set;

import javax.xml.namespace.QName;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import ru.seltevo.bgbilling.server.Server;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.oss.kernel.directories.domain.common.bean.Domain;
import ru.seltevo.oss.kernel.directories.domain.common.service.DomainService;
import ru.seltevo.oss.kernel.directories.domain.server.DomainRuntimeMap;

/**
 * Дерево доменов через веб-сервис DomainService запущенного сервера и карта доменов сервера,
 * перечитываемая после перемещения доменов.
 */
public class DomainServiceTest
{
	private static final String DB = "bgb_test_domain";
	private static final String URL = "jdbc:mariadb://127.0.0.1:3306/" + DB;

	private static Setup setup;
	private static HttpServer server;
	private static DomainService ws;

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
		setup.set( "db.url", URL + "?createDatabaseIfNotExist=true" );
		setup.set( "http.port", String.valueOf( port ) );
		server = Server.start( setup );

		String address = "http://127.0.0.1:" + port + "/executer/ru.seltevo.oss.kernel.directories.domain/DomainService";
		Service service = Service.create( new URL( address + "?wsdl" ),
			new QName( "http://service.common.domain.directories.kernel.oss.seltevo.ru/", "DomainService" ) );
		ws = service.getPort( DomainService.class );
		BindingProvider bp = (BindingProvider)ws;
		bp.getRequestContext().put( BindingProvider.ENDPOINT_ADDRESS_PROPERTY, address );
		bp.getRequestContext().put( BindingProvider.USERNAME_PROPERTY, "admin" );
		bp.getRequestContext().put( BindingProvider.PASSWORD_PROPERTY, "admin" );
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

	private static int add( int parentId, String title )
		throws Exception
	{
		return ws.domainUpdate( new Domain().setParentId( parentId ).setTitle( title ) );
	}

	@Test
	public void treeMoveAndRuntimeMap()
		throws Exception
	{
		int a = add( 0, "A" );
		int b = add( a, "B" );
		int c = add( b, "C" );
		int d = add( 0, "D" );

		Domain root = ws.domainTree();
		assertEquals( 2, root.getChildren().size() );
		Domain domainA = root.getChildren().get( 0 );
		assertEquals( "A", domainA.getTitle() );
		assertEquals( "C", domainA.getChildren().get( 0 ).getChildren().get( 0 ).getTitle() );

		DomainRuntimeMap map;
		try( Connection con = DriverManager.getConnection( URL, "root", "" ) )
		{
			map = DomainRuntimeMap.getInstance( con );
		}
		assertEquals( Set.of( a, b, c ), map.getAllDescendantDomainIds( Set.of( a ) ) );
		assertEquals( Set.of( a, b, c, d ), map.getAllDescendantDomainIds( Set.of( 0 ) ) );

		// домен нельзя перенести в его же потомка
		try
		{
			ws.domainMove( c, Set.of( a ) );
			fail();
		}
		catch( Exception ex )
		{
			assertTrue( ex.getMessage(), ex.getMessage().contains( "дочерний" ) );
		}

		// перенос B в D: карта перечитывается по событию изменения доменов
		ws.domainMove( d, Set.of( b ) );
		assertEquals( Set.of( d, b, c ), map.getAllDescendantDomainIds( Set.of( d ) ) );
		assertEquals( Set.of( a ), map.getAllDescendantDomainIds( Set.of( a ) ) );
	}
}
