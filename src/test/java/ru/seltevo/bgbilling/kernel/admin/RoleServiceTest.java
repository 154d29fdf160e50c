/*
 * Tests roles, permission kits, action groups and action recording through the role web service of
 * a server started once for the class. The first test builds a kit, a group and a parent role with
 * a child, then checks that a used kit and a role with users cannot be deleted. The second test
 * records actions for user 1 and reads them back from the monthly query log table.
 */
package ru.seltevo.bgbilling.kernel.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.PermissionKitItem;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.RequestRecordLog;
import ru.seltevo.bgbilling.kernel.bgsecure.common.service.RoleService;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGSAction;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGSActionGroup;
import ru.seltevo.bgbilling.kernel.module.common.bean.PermissionKit;
import ru.seltevo.bgbilling.kernel.module.common.bean.Role;
import ru.seltevo.bgbilling.server.TestServer;

/**
 * Роли и наборы прав через веб-сервис RoleService запущенного сервера.
 */
public class RoleServiceTest
{
	private static TestServer server;

	@BeforeClass
	public static void start()
		throws Exception
	{
		// Each test class runs against its own database name.
		server = TestServer.start( "bgb_test_admin_role" );
	}

	@AfterClass
	public static void stop()
		throws Exception
	{
		server.close();
	}

	/**
	 * Роль с набором прав и подчинённой ролью; набор роли и роль пользователя не удаляются.
	 */
	@Test
	public void rolesAndKits()
		throws Exception
	{
		RoleService ws = server.port( RoleService.class );
		int kitId = ws.updatePermissionKit( new PermissionKit().setTitle( "Операторы" ).setDescription( "d" ) );
		// The actions are inserted directly. The group refers to action 2 by module and id only,
		// and reading it back fills in the title from bgs_action.
		server.sql( "INSERT INTO bgs_action (module_id, id, title) VALUES (0, 1, 'Договор'), (0, 2, 'Платёж')" );
		ws.updateBGSActionGroup( new BGSActionGroup().setTitle( "Деньги" ).setActions( List.of( new BGSAction().setModuleId( 0 ).setId( 2 ) ) ) );
		BGSActionGroup group = ws.getBGSActionGroups().get( 0 );
		assertEquals( "Платёж", group.getActions().get( 0 ).getTitle() );

		ws.updateRole( new Role().setTitle( "Младший" ) );
		// At this point only one role exists, so the first in the list is the one just saved.
		Role child = ws.getRoles().get( 0 );
		// The kit is fetched by id so that the role gets the full stored kit.
		ws.updateRole( new Role().setTitle( "Старший" ).setChildren( List.of( child ) ).setPermissionKits( List.of( ws.getByKitId( kitId ) ) ) );
		Role parent = ws.getRoles().stream().filter( r -> r.getTitle().equals( "Старший" ) ).findFirst().get();
		assertEquals( "Младший", parent.getChildren().get( 0 ).getTitle() );
		assertEquals( kitId, parent.getPermissionKits().get( 0 ).getId() );
		// In the tree form returned by getRoleItems, the child is nested under the parent.
		assertEquals( 1, ws.getRoleItems( true, true ).stream().filter( i -> i.getTitle().equals( "Старший" ) ).findFirst().get().getChildren().size() );

		PermissionKitItem item = ws.getPermissionKitItems().get( 0 );
		// The kit is used by one role, and checkRoleContainsKit reports the same count. While that
		// is so, deleting the kit fails with a message mentioning roles.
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

		// A user row bound to the parent role makes deleting that role fail. The child has no such
		// user, so it is deleted, leaving one role.
		server.sql( "INSERT INTO user (login, name, config, role_id) VALUES ('op', 'Оператор', '', " + parent.getId() + ")" );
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
		RoleService ws = server.port( RoleService.class );
		// Only one recording may run per user, so a second start for user 1 throws while the first
		// is active.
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
		// The request log is kept in monthly tables named with the year and month; the current one
		// is created here if it is missing.
		String table = "query_log_" + new java.text.SimpleDateFormat( "yyyyMM" ).format( new java.util.Date() );
		server.sql( "CREATE TABLE IF NOT EXISTS " + table + " (dt DATETIME NOT NULL, user INT NOT NULL, ip VARCHAR(50) NOT NULL DEFAULT '',"
			+ " module VARCHAR(100) NOT NULL DEFAULT '', action VARCHAR(100) NOT NULL DEFAULT '', cid INT NOT NULL DEFAULT 0, query TEXT)" );
		// Two identical requests by user 1 and one by user 2, all stamped inside the recording
		// window.
		server.sql( "INSERT INTO " + table + " (dt, user, module, action) VALUES (NOW(), 1, 'contract', 'ContractInfo'), (NOW(), 1, 'contract', 'ContractInfo'), (NOW(), 2, 'admin', 'X')" );
		// DATETIME keeps whole seconds, so the pause puts the stop time past the second in which
		// the rows were stamped.
		Thread.sleep( 1100 );

		// Only user 1's rows count: two requests in all, which collapse into one distinct action.
		RequestRecordLog log = ws.stopRecordingActions( 1 );
		assertEquals( 2, log.getAllActionsCount() );
		assertEquals( 1, log.getActions().size() );
		assertEquals( "ContractInfo", log.getActions().iterator().next().getAction() );
		assertEquals( 1, ws.searchRequestRecordLogList().getList().size() );
	}
}
