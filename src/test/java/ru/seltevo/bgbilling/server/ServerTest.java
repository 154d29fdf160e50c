/*
 * Starts a server on a new database through its own start-up code and checks it as a client would.
 * Range maps go through the RangeMapService web service, including a failed import; cost maps are
 * imported on the server and exported through PhoneService. It also checks the refusal of a wrong
 * password, the delivery of a service fault to the client, and the commit and rollback of work
 * done inside ServerRequest. Listeners of events published after commit must run only once the
 * commit is done, and not at all after a rollback.
 */
package ru.seltevo.bgbilling.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import jakarta.activation.DataHandler;
import jakarta.xml.ws.Holder;
import jakarta.xml.ws.WebServiceException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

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

/**
 * Сервер, запущенный своим кодом запуска на новой БД: карта диапазонов через веб-сервис
 * RangeMapService, отказ при неверном пароле, ошибка сервиса у клиента, фиксация и откат работы
 * запроса, события после фиксации.
 */
public class ServerTest
{
	/**
	 * Shared by all tests and closed after them, so each test uses its own map titles or module
	 * names.
	 */
	private static TestServer server;

	@BeforeClass
	public static void start()
		throws Exception
	{
		server = TestServer.start( "bgb_test_server" );
	}

	@AfterClass
	public static void stop()
		throws Exception
	{
		server.close();
	}

	@Test
	public void rangeMapImportListExport()
		throws Exception
	{
		// Client of the service of module instance 1, as admin.
		RangeMapService ws = server.port( RangeMapService.class, 1 );

		ws.rangeMapUpdate( new RangeMap().setTitle( "Москва" ) );
		List<RangeMap> maps = ws.rangeMapList( null );
		assertEquals( 1, maps.size() );
		int mapId = maps.get( 0 ).getId();

		// The prefix "7" is put before both bounds of each range. The second line has only a
		// range, so its title and other columns stay empty.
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
		// The export is decoded as cp1251. For the item imported without columns, the export
		// writes the range as given in the file into its last column.
		String text = new String( data.value.getInputStream().readAllBytes(), "cp1251" );
		assertEquals( "7495100-7495199\tЦентр\t01.01.2024\t\tкомментарий\n"
			+ "74991000-74991999\t\t\t\t4991000-4991999\n", text );

		// неудачный импорт с заменой оставляет карту прежней
		ws.rangeMapImport( mapId, false, null, "100-199\n" );
		try
		{
			// A 60-digit bound is too long for its column, so the whole import fails with
			// BGException.
			ws.rangeMapImport( mapId, false, null, "200-299\n" + "1".repeat( 60 ) + "-" + "2".repeat( 60 ) + "\n" );
			fail( "a range too long for the column must fail the import" );
		}
		catch( BGException ex )
		{
		}
		// Only the 100-199 item from the import just before remains: it replaced the two earlier
		// items, and the failed import changed nothing.
		items = ws.rangeMapItemList( mapId, null );
		assertEquals( 1, items.size() );
		assertEquals( "100", items.get( 0 ).getRangeFrom() );
	}

	@Test
	public void costMapExportGivesTitleAndComment()
		throws Exception
	{
		// Works on the request's own connection inside the server, as user 1.
		int mapId = ServerRequest.call( 1, ( context, con ) -> {
			CostMapManager manager = new CostMapManager( con, 1 );
			CostMap map = new CostMap().setTitle( "Межгород" );
			manager.update( map );
			manager.importMap( map.getId(), "7495\tМосква\t1,5\tцентр\n", null, false );
			return map.getId();
		} );

		// The cost "1,5" with a comma is exported with a dot and five decimals.
		assertEquals( "7495\tМосква\t1.50000\tцентр\n", server.port( PhoneService.class, 1 ).exportCostMap( mapId, null ) );
	}

	@Test
	public void costMapImportKeepsEmptyColumnsInPlace()
		throws Exception
	{
		int mapId = ServerRequest.call( 1, ( context, con ) -> {
			CostMapManager manager = new CostMapManager( con, 1 );
			CostMap map = new CostMap().setTitle( "Пустые столбцы" );
			manager.update( map );
			manager.importMap( map.getId(), "7495\t\t1,5\tцентр\n7496\tМосква\t\t\n", null, false );
			return map.getId();
		} );

		// Empty title and cost columns keep their positions on export. The empty comment of 7496
		// is exported as the prefix itself.
		assertEquals( "7495\t\t1.50000\tцентр\n7496\tМосква\t\t7496\n", server.port( PhoneService.class, 1 ).exportCostMap( mapId, null ) );
	}

	@Test
	public void wrongPasswordIsRefused()
		throws Exception
	{
		RangeMapService ws = server.port( RangeMapService.class, 1, "admin", "wrong" );
		try
		{
			ws.rangeMapList( null );
			fail( "a wrong password must be refused" );
		}
		catch( WebServiceException ex )
		{
			// The refusal comes from the HTTP layer, so the client sees status 401 in the message
			// and no service fault.
			assertTrue( ex.getMessage(), ex.getMessage().contains( "401" ) );
		}
	}

	@Test
	public void serviceErrorReachesTheClient()
		throws Exception
	{
		try
		{
			// Id 0 is refused by the service, and the client gets the fault as a BGException.
			server.port( RangeMapService.class, 1 ).rangeMapGet( 0 );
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
		// The task closes the connection it takes from the context. The row is still counted
		// afterwards on a pool connection, so the commit does not depend on that connection
		// staying open.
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
			// The exception thrown after the insert leaves run unchanged, and the insert is
			// undone.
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
		// A thread-safe list that records, for each delivery, how many test_event rows the
		// listener saw.
		List<Integer> seen = new CopyOnWriteArrayList<>();
		// Counting through the listener's own context connection shows whether the request's
		// insert was already committed: 1 means it was.
		EventListener<TestEvent> listener = ( e, ctx ) -> seen.add( count( ctx.getConnection(), "test_event" ) );
		// The processor is shared, so the listener is removed in finally even when a check fails.
		EventProcessor.getInstance().addListener( listener, TestEvent.class );
		try
		{
			ServerRequest.run( 1, ( context, con ) -> {
				insertModule( con, "test_event" );
				context.publishAfterCommit( new TestEvent( 1 ) );
				// Publishing inside the request delivers nothing yet.
				assertTrue( seen.isEmpty() );
			} );
			// the listener ran after the commit: it saw the row in its own transaction
			assertEquals( List.of( 1 ), seen );

			try
			{
				ServerRequest.run( 1, ( context, con ) -> {
					// The event is published, then the request fails: the rollback drops the
					// event, so seen keeps its single entry.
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

	/**
	 * Counts on a new pool connection, outside any request, so only committed rows are seen.
	 */
	private static int count( String moduleName )
		throws Exception
	{
		try( Connection con = server.setup.getDBConnectionFromPool() )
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
				// COUNT(*) always gives one row, so next() is not checked.
				rs.next();
				return rs.getInt( 1 );
			}
		}
	}
}
