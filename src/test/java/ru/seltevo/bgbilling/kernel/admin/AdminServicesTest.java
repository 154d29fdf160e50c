/*
 * Drives the module, database browser, event server and updater task web services of a test server
 * that is started once for the class. Results are checked both through the services and by direct
 * SQL on the test schema. All tests share one server and database, so anything a test leaves
 * behind is visible to the others. The counts asserted here (one installed module, one broker)
 * hold only because each test removes what it adds or touches its own tables.
 */
package ru.seltevo.bgbilling.kernel.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.database.common.service.DatabaseService;
import ru.seltevo.bgbilling.kernel.event.publish.common.bean.MQServer;
import ru.seltevo.bgbilling.kernel.event.publish.common.service.MQServerService;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.kernel.module.common.service.ModuleService;
import ru.seltevo.bgbilling.kernel.updater.common.bean.UpdaterTask;
import ru.seltevo.bgbilling.kernel.updater.common.bean.UpdaterTaskLog;
import ru.seltevo.bgbilling.kernel.updater.common.bean.UpdaterTaskLogStatus;
import ru.seltevo.bgbilling.kernel.updater.common.service.UpdaterTaskService;
import ru.seltevo.bgbilling.server.TestServer;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

/**
 * Администрирование через веб-сервисы запущенного сервера: экземпляры модулей и услуги, браузер БД,
 * серверы отправки событий, задачи апдейтера.
 */
public class AdminServicesTest
{
	/**
	 * Used both as the database name and as the value of the database.table.schema setting, so the
	 * information_schema queries below look in the schema the server uses.
	 */
	private static final String DB = "bgb_test_admin";

	private static TestServer server;

	@BeforeClass
	public static void start()
		throws Exception
	{
		server = TestServer.start( DB, "database.table.schema", DB );
	}

	@AfterClass
	public static void stop()
		throws Exception
	{
		server.close();
	}

	/**
	 * Returns the integer in the first column of the first row, meant for COUNT(*) queries.
	 * rs.next() is not checked, so a query returning no rows makes getInt throw an SQLException.
	 */
	private static int count( String query )
		throws Exception
	{
		try( Connection con = server.connection(); Statement st = con.createStatement();
			ResultSet rs = st.executeQuery( query ) )
		{
			rs.next();
			return rs.getInt( 1 );
		}
	}

	/**
	 * Экземпляр модуля добавляется с таблицами своего раздела схемы, переименовывается и удаляется
	 * вместе с ними; экземпляр с услугами не удаляется.
	 */
	@Test
	public void moduleAddUpdateDelete()
		throws Exception
	{
		ModuleService ws = server.port( ModuleService.class );
		// A fresh database starts with one installed module; moduleAdd then creates a second
		// instance of "phone", so the name lookup finds two.
		assertEquals( 1, ws.installedModuleList().size() );

		int id = ws.moduleAdd( "phone", "Телефония 2" );
		// Each new instance gets its own copies of the module's tables, named with the instance id
		// as a suffix, e.g. phone_range_map_2 for id 2.
		assertEquals( 1, count( "SELECT COUNT(*) FROM information_schema.TABLES WHERE table_schema='" + DB + "' AND table_name='phone_range_map_" + id + "'" ) );
		assertEquals( 2, ws.moduleByNameList( "phone" ).size() );

		// Only the id and title are set. Reading the module back shows the title changed while its
		// installed module stays "phone".
		ws.moduleUpdate( new BGModule().setId( id ).setTitle( "Телефония Б" ) );
		BGModule module = ws.moduleList().stream().filter( m -> m.getId() == id ).findFirst().get();
		assertEquals( "Телефония Б", module.getTitle() );
		assertEquals( "phone", module.getInstalledModule().getName() );

		// Attaching a service to the instance blocks its deletion, and the refusal must mention
		// services ("услуги").
		int serviceId = ws.serviceUpdate( new ru.seltevo.bgbilling.kernel.module.common.bean.Service().setModuleId( id ).setTitle( "Звонки" ) );
		assertEquals( 1, ws.moduleServiceList( id ).size() );
		try
		{
			ws.moduleDelete( id );
			fail( "module with services deleted" );
		}
		catch( BGException ex )
		{
			assertTrue( ex.getMessage(), ex.getMessage().contains( "услуги" ) );
		}
		// Removing the service first lets the following delete go through.
		ws.serviceDelete( serviceId );

		ws.moduleDelete( id );
		assertEquals( 1, ws.moduleList().size() );
		// The Java text \\_ becomes \_ in SQL, which matches a literal underscore. For id 2 the
		// pattern matches phone_range_map_2 but not a name ending in _12, so only this instance's
		// tables are counted.
		assertEquals( 0, count( "SELECT COUNT(*) FROM information_schema.TABLES WHERE table_schema='" + DB + "' AND table_name LIKE 'phone%\\_" + id + "'" ) );
	}

	@Test
	public void moduleAddUnknownRefused()
		throws Exception
	{
		try
		{
			// An unknown module name is refused with a message that contains the name.
			server.port( ModuleService.class ).moduleAdd( "nosuch", "x" );
			fail();
		}
		catch( BGException ex )
		{
			assertTrue( ex.getMessage().contains( "nosuch" ) );
		}
	}

	/**
	 * Браузер БД: таблицы ядра по маске, данные таблицы, удаление таблицы.
	 */
	@Test
	public void databaseBrowser()
		throws Exception
	{
		server.sql( "CREATE TABLE adm_probe (id INT, title VARCHAR(10))" );
		server.sql( "INSERT INTO adm_probe VALUES (1, 'a'), (2, 'b')" );
		DatabaseService ws = server.port( DatabaseService.class );

		// Module 0 selects kernel tables, and the mask is a regular expression. Each result is a
		// text in which the table name appears in double quotes.
		SearchResult<String> tables = ws.searchTableNames( 0, "adm_.*", null, new Page( 1, 10 ) );
		assertEquals( 1, tables.getList().size() );
		assertTrue( tables.getList().get( 0 ).contains( "\"adm_probe\"" ) );
		// Table info is returned as JSON text, with TABLE_ROWS held as a string value.
		assertTrue( ws.getTableInfo( "adm_probe" ).contains( "{\"name\":\"TABLE_ROWS\",\"value\":\"2\"}" ) );
		assertEquals( List.of( "id", "title" ), ws.getTableDataHeaders( "adm_probe" ) );
		assertEquals( 2, ws.getTableData( "adm_probe", new Page( 1, 10 ) ).size() );

		// таблицы экземпляра модуля 1 (phone) - с суффиксом _1
		List<String> moduleTables = ws.searchTableNames( 1, null, null, new Page( 1, 100 ) ).getList();
		assertFalse( moduleTables.isEmpty() );
		// Every entry for module 1 has a name ending in _1 just before the closing quote and
		// carries the [ID#1] marker.
		assertTrue( moduleTables.stream().allMatch( t -> t.contains( "_1\"" ) && t.contains( "[ID#1]" ) ) );

		// удалять таблицы может только пользователь 1
		server.sql( "INSERT INTO user (login, name, pswd, config) VALUES ('op', 'Оператор', UPPER(MD5('op')), '')" );
		try
		{
			// The password is stored as uppercase MD5 hex, as the port expects for login "op". The
			// port opened as this operator is refused with a message mentioning admin.
			server.port( DatabaseService.class, 0, "op", "op" ).dropTables( List.of( "adm_probe" ) );
			fail( "table dropped by a non-admin" );
		}
		catch( BGException ex )
		{
			assertTrue( ex.getMessage().contains( "admin" ) );
		}

		// The default port, acting as user 1, may drop the table, after which the same mask finds
		// nothing.
		ws.dropTables( List.of( "adm_probe" ) );
		assertEquals( 0, ws.searchTableNames( 0, "adm_.*", null, new Page( 1, 10 ) ).getList().size() );
	}

	/**
	 * Серверы отправки событий: запись, поиск, удаление (повторное удаление - false).
	 */
	@Test
	public void mqServers()
		throws Exception
	{
		MQServerService ws = server.port( MQServerService.class );
		// Saving a server without an id creates it and returns it with an id above zero.
		MQServer saved = ws.updateMQServer( new MQServer().setTitle( "broker" ).setData( "{}" ) );
		assertTrue( saved.getId() > 0 );
		assertEquals( "broker", ws.getMQServer( saved.getId() ).getTitle() );
		assertEquals( 1, ws.searchMQServerList( new Page( 1, 10 ) ).getList().size() );
		// Delete reports whether a row was removed, so the second call on the same id gives false.
		assertTrue( ws.deleteMQServer( saved.getId() ) );
		assertFalse( ws.deleteMQServer( saved.getId() ) );
	}

	/**
	 * Задачи апдейтера и журнал их запусков.
	 */
	@Test
	public void updaterTasks()
		throws Exception
	{
		// Task 5 gets two log rows with different run dates and data "old" and "new", all in
		// status NORUN.
		server.sql( "INSERT INTO updater_task (id, task_class, title, status) VALUES (5, 'a.B', 'Задача', 'NORUN')" );
		server.sql( "INSERT INTO updater_task_log (task_id, run_date, status, user_id, data) VALUES (5, '2024-01-01', 'NORUN', 1, 'old'), (5, '2024-02-01', 'NORUN', 1, 'new')" );
		UpdaterTaskService ws = server.port( UpdaterTaskService.class );

		// Searching by status NORUN finds the single task inserted above.
		SearchResult<UpdaterTask> tasks = ws.searchUpdaterTask( UpdaterTaskLogStatus.NORUN, new Page( 1, 10 ) );
		assertEquals( 1, tasks.getList().size() );
		assertEquals( "Задача", tasks.getList().get( 0 ).getTitle() );

		List<UpdaterTaskLog> logs = ws.getUpdaterTaskLogList( 5 );
		assertEquals( 2, logs.size() );
		// The first log entry holds "new", so the list comes newest first; getUpdaterTaskLog
		// returns the entry's data text, and an unknown id gives null.
		assertEquals( "new", ws.getUpdaterTaskLog( logs.get( 0 ).getId() ) );
		assertNull( ws.getUpdaterTaskLog( 999 ) );
		assertNotNull( logs.get( 1 ).getRunDate() );
	}
}
