package ru.seltevo.bgbilling.kernel.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import jakarta.xml.ws.BindingProvider;
import jakarta.xml.ws.Service;
import jakarta.xml.ws.soap.MTOMFeature;

import java.net.ServerSocket;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import javax.xml.namespace.QName;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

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
import ru.seltevo.bgbilling.server.Server;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

/**
 * Администрирование через веб-сервисы запущенного сервера: экземпляры модулей и услуги, браузер БД,
 * серверы отправки событий, задачи апдейтера.
 */
public class AdminServicesTest
{
	private static final String DB = "bgb_test_admin";
	private static final String URL = "jdbc:mariadb://127.0.0.1:3306/";

	private static Setup setup;
	private static HttpServer server;
	private static String base;

	@BeforeClass
	public static void start()
		throws Exception
	{
		sql( "DROP DATABASE IF EXISTS " + DB );
		int port;
		try( ServerSocket socket = new ServerSocket( 0 ) )
		{
			port = socket.getLocalPort();
		}
		setup = new Setup( "data", "data" );
		setup.set( "db.url", URL + DB + "?createDatabaseIfNotExist=true" );
		setup.set( "http.port", String.valueOf( port ) );
		setup.set( "database.table.schema", DB );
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

	private static void sql( String query )
		throws Exception
	{
		try( Connection con = DriverManager.getConnection( URL, "root", "" ); Statement st = con.createStatement() )
		{
			st.executeUpdate( query );
		}
	}

	private static int count( String query )
		throws Exception
	{
		try( Connection con = DriverManager.getConnection( URL + DB, "root", "" ); Statement st = con.createStatement();
			ResultSet rs = st.executeQuery( query ) )
		{
			rs.next();
			return rs.getInt( 1 );
		}
	}

	static <T> T port( String base, Class<T> iface, String login, String password )
		throws Exception
	{
		String pkg = iface.getPackageName().replace( ".common.service", "" );
		String address = base + "/" + pkg + "/" + iface.getSimpleName();
		String[] parts = iface.getPackageName().split( "\\." );
		StringBuilder ns = new StringBuilder( "http://" );
		for( int i = parts.length - 1; i >= 0; i-- )
		{
			ns.append( parts[i] ).append( i > 0 ? "." : "/" );
		}
		Service service = Service.create( new URL( address + "?wsdl" ), new QName( ns.toString(), iface.getSimpleName() ) );
		T port = service.getPort( iface, new MTOMFeature() );
		BindingProvider bp = (BindingProvider)port;
		bp.getRequestContext().put( BindingProvider.ENDPOINT_ADDRESS_PROPERTY, address );
		bp.getRequestContext().put( BindingProvider.USERNAME_PROPERTY, login );
		bp.getRequestContext().put( BindingProvider.PASSWORD_PROPERTY, password );
		return port;
	}

	/**
	 * Экземпляр модуля добавляется с таблицами своего раздела схемы, переименовывается и удаляется
	 * вместе с ними; экземпляр с услугами не удаляется.
	 */
	@Test
	public void moduleAddUpdateDelete()
		throws Exception
	{
		ModuleService ws = port( base, ModuleService.class, "admin", "admin" );
		assertEquals( 1, ws.installedModuleList().size() );

		int id = ws.moduleAdd( "phone", "Телефония 2" );
		assertEquals( 1, count( "SELECT COUNT(*) FROM information_schema.TABLES WHERE table_schema='" + DB + "' AND table_name='phone_range_map_" + id + "'" ) );
		assertEquals( 2, ws.moduleByNameList( "phone" ).size() );

		ws.moduleUpdate( new BGModule().setId( id ).setTitle( "Телефония Б" ) );
		BGModule module = ws.moduleList().stream().filter( m -> m.getId() == id ).findFirst().get();
		assertEquals( "Телефония Б", module.getTitle() );
		assertEquals( "phone", module.getInstalledModule().getName() );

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
		ws.serviceDelete( serviceId );

		ws.moduleDelete( id );
		assertEquals( 1, ws.moduleList().size() );
		assertEquals( 0, count( "SELECT COUNT(*) FROM information_schema.TABLES WHERE table_schema='" + DB + "' AND table_name LIKE 'phone%\\_" + id + "'" ) );
	}

	@Test
	public void moduleAddUnknownRefused()
		throws Exception
	{
		try
		{
			port( base, ModuleService.class, "admin", "admin" ).moduleAdd( "nosuch", "x" );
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
		sql( "CREATE TABLE " + DB + ".adm_probe (id INT, title VARCHAR(10))" );
		sql( "INSERT INTO " + DB + ".adm_probe VALUES (1, 'a'), (2, 'b')" );
		DatabaseService ws = port( base, DatabaseService.class, "admin", "admin" );

		SearchResult<String> tables = ws.searchTableNames( 0, "adm_.*", null, new Page( 1, 10 ) );
		assertEquals( 1, tables.getList().size() );
		assertTrue( tables.getList().get( 0 ).contains( "\"adm_probe\"" ) );
		assertTrue( ws.getTableInfo( "adm_probe" ).contains( "{\"name\":\"TABLE_ROWS\",\"value\":\"2\"}" ) );
		assertEquals( List.of( "id", "title" ), ws.getTableDataHeaders( "adm_probe" ) );
		assertEquals( 2, ws.getTableData( "adm_probe", new Page( 1, 10 ) ).size() );

		// таблицы экземпляра модуля 1 (phone) - с суффиксом _1
		List<String> moduleTables = ws.searchTableNames( 1, null, null, new Page( 1, 100 ) ).getList();
		assertFalse( moduleTables.isEmpty() );
		assertTrue( moduleTables.stream().allMatch( t -> t.contains( "_1\"" ) && t.contains( "[ID#1]" ) ) );

		// удалять таблицы может только пользователь 1
		sql( "INSERT INTO " + DB + ".user (login, name, pswd, config) VALUES ('op', 'Оператор', UPPER(MD5('op')), '')" );
		try
		{
			port( base, DatabaseService.class, "op", "op" ).dropTables( List.of( "adm_probe" ) );
			fail( "table dropped by a non-admin" );
		}
		catch( BGException ex )
		{
			assertTrue( ex.getMessage().contains( "admin" ) );
		}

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
		MQServerService ws = port( base, MQServerService.class, "admin", "admin" );
		MQServer saved = ws.updateMQServer( new MQServer().setTitle( "broker" ).setData( "{}" ) );
		assertTrue( saved.getId() > 0 );
		assertEquals( "broker", ws.getMQServer( saved.getId() ).getTitle() );
		assertEquals( 1, ws.searchMQServerList( new Page( 1, 10 ) ).getList().size() );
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
		sql( "INSERT INTO " + DB + ".updater_task (id, task_class, title, status) VALUES (5, 'a.B', 'Задача', 'NORUN')" );
		sql( "INSERT INTO " + DB + ".updater_task_log (task_id, run_date, status, user_id, data) VALUES (5, '2024-01-01', 'NORUN', 1, 'old'), (5, '2024-02-01', 'NORUN', 1, 'new')" );
		UpdaterTaskService ws = port( base, UpdaterTaskService.class, "admin", "admin" );

		SearchResult<UpdaterTask> tasks = ws.searchUpdaterTask( UpdaterTaskLogStatus.NORUN, new Page( 1, 10 ) );
		assertEquals( 1, tasks.getList().size() );
		assertEquals( "Задача", tasks.getList().get( 0 ).getTitle() );

		List<UpdaterTaskLog> logs = ws.getUpdaterTaskLogList( 5 );
		assertEquals( 2, logs.size() );
		assertEquals( "new", ws.getUpdaterTaskLog( logs.get( 0 ).getId() ) );
		assertNull( ws.getUpdaterTaskLog( 999 ) );
		assertNotNull( logs.get( 1 ).getRunDate() );
	}
}
