package ru.seltevo.bgbilling.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import jakarta.activation.DataHandler;
import jakarta.xml.ws.BindingProvider;
import jakarta.xml.ws.Holder;
import jakarta.xml.ws.Service;
import jakarta.xml.ws.WebServiceException;
import jakarta.xml.ws.soap.MTOMFeature;

import java.net.ServerSocket;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.namespace.QName;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.base.phone.common.bean.CostMap;
import ru.seltevo.bgbilling.kernel.base.phone.common.bean.RangeMap;
import ru.seltevo.bgbilling.kernel.base.phone.common.bean.RangeMapItem;
import ru.seltevo.bgbilling.kernel.base.phone.common.service.PhoneService;
import ru.seltevo.bgbilling.kernel.base.phone.common.service.RangeMapService;
import ru.seltevo.bgbilling.kernel.base.phone.server.bean.CostMapManager;
import ru.seltevo.bgbilling.kernel.event.EventListener;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.common.Event;
import ru.seltevo.bgbilling.server.util.Setup;

/**
 * Сервер, запущенный своим кодом запуска на новой БД: карта диапазонов через веб-сервис
 * RangeMapService, отказ при неверном пароле, ошибка сервиса у клиента, фиксация и откат работы
 * запроса, события после фиксации.
 */
public class ServerTest
{
	private static final String DB = "bgb_test_server";

	private static Setup setup;
	private static HttpServer server;
	private static String base;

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
		base = "http://127.0.0.1:" + port + "/executer";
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

	/**
	 * Клиент RangeMapService модуля 1 (phone из начальных данных схемы) по адресу, который строит WSClient.
	 */
	private static RangeMapService rangeMapService( String login, String password )
		throws Exception
	{
		String address = base + "/ru.seltevo.bgbilling.kernel.base.phone/1/RangeMapService";
		Service service = Service.create( new URL( address + "?wsdl" ),
			new QName( "http://service.common.phone.base.kernel.bgbilling.seltevo.ru/", "RangeMapService" ) );
		RangeMapService port = service.getPort( RangeMapService.class, new MTOMFeature() );
		BindingProvider bp = (BindingProvider)port;
		bp.getRequestContext().put( BindingProvider.ENDPOINT_ADDRESS_PROPERTY, address );
		bp.getRequestContext().put( BindingProvider.USERNAME_PROPERTY, login );
		bp.getRequestContext().put( BindingProvider.PASSWORD_PROPERTY, password );
		return port;
	}

	@Test
	public void rangeMapImportListExport()
		throws Exception
	{
		RangeMapService ws = rangeMapService( "admin", "admin" );

		ws.rangeMapUpdate( new RangeMap().setTitle( "Москва" ) );
		List<RangeMap> maps = ws.rangeMapList( null );
		assertEquals( 1, maps.size() );
		int mapId = maps.get( 0 ).getId();

		ws.rangeMapImport( mapId, false, "7", "495100-495199\tЦентр\t01.01.2024\t\tкомментарий\n4991000-4991999\n" );

		List<RangeMapItem> items = ws.rangeMapItemList( mapId, null );
		assertEquals( 2, items.size() );
		assertEquals( "7495100", items.get( 0 ).getRangeFrom() );
		assertEquals( "7495199", items.get( 0 ).getRangeTo() );
		assertEquals( "Центр", items.get( 0 ).getTitle() );
		assertEquals( "74991000", items.get( 1 ).getRangeFrom() );
		assertEquals( "74991999", items.get( 1 ).getRangeTo() );

		Holder<DataHandler> data = new Holder<>();
		ws.rangeMapExport( mapId, null, data );
		String text = new String( data.value.getInputStream().readAllBytes(), "cp1251" );
		assertEquals( "7495100-7495199\tЦентр\t01.01.2024\t\tкомментарий\n"
			+ "74991000-74991999\t\t\t\t4991000-4991999\n", text );
	}

	@Test
	public void costMapExportGivesTitleAndComment()
		throws Exception
	{
		int mapId = ServerRequest.call( 1, ( context, con ) -> {
			CostMapManager manager = new CostMapManager( con, 1 );
			CostMap map = new CostMap().setTitle( "Межгород" );
			manager.update( map );
			manager.importMap( map.getId(), "7495\tМосква\t1,5\tцентр\n", null, false );
			return map.getId();
		} );

		String address = base + "/ru.seltevo.bgbilling.kernel.base.phone/1/PhoneService";
		Service service = Service.create( new URL( address + "?wsdl" ),
			new QName( "http://service.common.phone.base.kernel.bgbilling.seltevo.ru/", "PhoneService" ) );
		PhoneService ws = service.getPort( PhoneService.class );
		((BindingProvider)ws).getRequestContext().put( BindingProvider.USERNAME_PROPERTY, "admin" );
		((BindingProvider)ws).getRequestContext().put( BindingProvider.PASSWORD_PROPERTY, "admin" );

		assertEquals( "7495\tМосква\t1.50000\tцентр\n", ws.exportCostMap( mapId, null ) );
	}

	@Test
	public void wrongPasswordIsRefused()
		throws Exception
	{
		RangeMapService ws = rangeMapService( "admin", "wrong" );
		try
		{
			ws.rangeMapList( null );
			fail( "a wrong password must be refused" );
		}
		catch( WebServiceException ex )
		{
			assertTrue( ex.getMessage(), ex.getMessage().contains( "401" ) );
		}
	}

	@Test
	public void serviceErrorReachesTheClient()
		throws Exception
	{
		try
		{
			rangeMapService( "admin", "admin" ).rangeMapGet( 0 );
			fail( "id 0 must be refused" );
		}
		catch( BGException ex )
		{
			// BGIllegalArgumentException of the service, as a fault
		}
	}

	@Test
	public void requestWorkIsCommittedEvenIfItsConnectionIsClosed()
		throws Exception
	{
		ServerRequest.run( 1, ( context, con ) -> {
			try( Connection c = context.getConnection() )
			{
				insertModule( c, "test_commit" );
			}
		} );
		assertEquals( 1, count( "test_commit" ) );
	}

	@Test
	public void requestWorkIsRolledBackOnError()
		throws Exception
	{
		try
		{
			ServerRequest.run( 1, ( context, con ) -> {
				insertModule( con, "test_rollback" );
				throw new IllegalStateException( "error after the insert" );
			} );
			fail();
		}
		catch( IllegalStateException ex )
		{
			assertEquals( "error after the insert", ex.getMessage() );
		}
		assertEquals( 0, count( "test_rollback" ) );
	}

	/** Событие теста. */
	public static class TestEvent
		extends Event
	{
		public TestEvent( int userId )
		{
			super( 0, -1, userId );
		}
	}

	@Test
	public void eventPublishedAfterCommitReachesListenersAfterTheCommit()
		throws Exception
	{
		List<Integer> seen = new CopyOnWriteArrayList<>();
		EventListener<TestEvent> listener = ( e, ctx ) -> seen.add( count( ctx.getConnection(), "test_event" ) );
		EventProcessor.getInstance().addListener( listener, TestEvent.class );
		try
		{
			ServerRequest.run( 1, ( context, con ) -> {
				insertModule( con, "test_event" );
				context.publishAfterCommit( new TestEvent( 1 ) );
				assertTrue( seen.isEmpty() );
			} );
			// the listener ran after the commit: it saw the row in its own transaction
			assertEquals( List.of( 1 ), seen );

			try
			{
				ServerRequest.run( 1, ( context, con ) -> {
					context.publishAfterCommit( new TestEvent( 1 ) );
					throw new IllegalStateException( "error" );
				} );
				fail();
			}
			catch( IllegalStateException ex )
			{
			}
			// a rolled back request publishes nothing
			assertEquals( 1, seen.size() );
		}
		finally
		{
			EventProcessor.getInstance().removeListener( listener );
		}
	}

	private static void insertModule( Connection con, String name )
		throws Exception
	{
		try( PreparedStatement ps = con.prepareStatement( "INSERT INTO module (name, title) VALUES (?, '')" ) )
		{
			ps.setString( 1, name );
			ps.executeUpdate();
		}
	}

	private static int count( String moduleName )
		throws Exception
	{
		try( Connection con = setup.getDBConnectionFromPool() )
		{
			return count( con, moduleName );
		}
	}

	private static int count( Connection con, String moduleName )
		throws Exception
	{
		try( PreparedStatement ps = con.prepareStatement( "SELECT COUNT(*) FROM module WHERE name=?" ) )
		{
			ps.setString( 1, moduleName );
			try( ResultSet rs = ps.executeQuery() )
			{
				rs.next();
				return rs.getInt( 1 );
			}
		}
	}
}
