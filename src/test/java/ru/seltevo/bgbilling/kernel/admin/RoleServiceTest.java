package ru.seltevo.bgbilling.kernel.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.PermissionKitItem;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.RequestRecordLog;
import ru.seltevo.bgbilling.kernel.bgsecure.common.service.RoleService;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGSAction;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGSActionGroup;
import ru.seltevo.bgbilling.kernel.module.common.bean.PermissionKit;
import ru.seltevo.bgbilling.kernel.module.common.bean.Role;
import ru.seltevo.bgbilling.server.Server;
import ru.seltevo.bgbilling.server.util.Setup;

/**
 * Роли и наборы прав через веб-сервис RoleService запущенного сервера.
 */
public class RoleServiceTest
{
	private static final String DB = "bgb_test_admin_role";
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

	/**
	 * Роль с набором прав и подчинённой ролью; набор роли и роль пользователя не удаляются.
	 */
	@Test
	public void rolesAndKits()
		throws Exception
	{
		RoleService ws = AdminServicesTest.port( base, RoleService.class, "admin", "admin" );
		int kitId = ws.updatePermissionKit( new PermissionKit().setTitle( "Операторы" ).setDescription( "d" ) );
		sql( "INSERT INTO " + DB + ".bgs_action (module_id, id, title) VALUES (0, 1, 'Договор'), (0, 2, 'Платёж')" );
		ws.updateBGSActionGroup( new BGSActionGroup().setTitle( "Деньги" ).setActions( List.of( new BGSAction().setModuleId( 0 ).setId( 2 ) ) ) );
		BGSActionGroup group = ws.getBGSActionGroups().get( 0 );
		assertEquals( "Платёж", group.getActions().get( 0 ).getTitle() );

		ws.updateRole( new Role().setTitle( "Младший" ) );
		Role child = ws.getRoles().get( 0 );
		ws.updateRole( new Role().setTitle( "Старший" ).setChildren( List.of( child ) ).setPermissionKits( List.of( ws.getByKitId( kitId ) ) ) );
		Role parent = ws.getRoles().stream().filter( r -> r.getTitle().equals( "Старший" ) ).findFirst().get();
		assertEquals( "Младший", parent.getChildren().get( 0 ).getTitle() );
		assertEquals( kitId, parent.getPermissionKits().get( 0 ).getId() );
		assertEquals( 1, ws.getRoleItems( true, true ).stream().filter( i -> i.getTitle().equals( "Старший" ) ).findFirst().get().getChildren().size() );

		PermissionKitItem item = ws.getPermissionKitItems().get( 0 );
		assertEquals( 1, item.getRoleCount() );
		assertEquals( 1, ws.checkRoleContainsKit( kitId ) );
		try
		{
			ws.deletePermissionKit( kitId );
			fail( "kit of a role deleted" );
		}
		catch( BGException ex )
		{
			assertTrue( ex.getMessage().contains( "роли" ) );
		}

		sql( "INSERT INTO " + DB + ".user (login, name, config, role_id) VALUES ('op', 'Оператор', '', " + parent.getId() + ")" );
		try
		{
			ws.deleteRoleById( parent.getId() );
			fail( "role of a user deleted" );
		}
		catch( BGException ex )
		{
			assertTrue( ex.getMessage().contains( "пользовател" ) );
		}
		ws.deleteRoleById( child.getId() );
		assertEquals( 1, ws.getRoles().size() );
	}

	/**
	 * Запись действий пользователя: действия из журнала запросов за время записи.
	 */
	@Test
	public void recordingActions()
		throws Exception
	{
		RoleService ws = AdminServicesTest.port( base, RoleService.class, "admin", "admin" );
		ws.startRecordingActions( 1, "проверка" );
		try
		{
			ws.startRecordingActions( 1, "вторая" );
			fail( "second recording started" );
		}
		catch( BGException ex )
		{
			// уже идёт
		}
		String table = DB + ".query_log_" + new java.text.SimpleDateFormat( "yyyyMM" ).format( new java.util.Date() );
		sql( "CREATE TABLE IF NOT EXISTS " + table + " (dt DATETIME NOT NULL, user INT NOT NULL, ip VARCHAR(50) NOT NULL DEFAULT '',"
			+ " module VARCHAR(100) NOT NULL DEFAULT '', action VARCHAR(100) NOT NULL DEFAULT '', cid INT NOT NULL DEFAULT 0, query TEXT)" );
		sql( "INSERT INTO " + table + " (dt, user, module, action) VALUES (NOW(), 1, 'contract', 'ContractInfo'), (NOW(), 1, 'contract', 'ContractInfo'), (NOW(), 2, 'admin', 'X')" );
		Thread.sleep( 1100 );

		RequestRecordLog log = ws.stopRecordingActions( 1 );
		assertEquals( 2, log.getAllActionsCount() );
		assertEquals( 1, log.getActions().size() );
		assertEquals( "ContractInfo", log.getActions().iterator().next().getAction() );
		assertEquals( 1, ws.searchRequestRecordLogList().getList().size() );
	}
}
