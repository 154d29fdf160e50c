/*
 * Tests users, the actions they are given, menus, menu restrictions and right rules through the
 * user web service, on a server started once for the class. Roles and kits are set up through the
 * role service and direct SQL. A user's actions come from the kits of the user's role, either
 * through action groups or granted to the kit directly.
 */
package ru.seltevo.bgbilling.kernel.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.MenuItem;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.UserRightRule;
import ru.seltevo.bgbilling.kernel.bgsecure.common.service.RoleService;
import ru.seltevo.bgbilling.kernel.bgsecure.common.service.UserService;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGSAction;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGSActionGroup;
import ru.seltevo.bgbilling.kernel.module.common.bean.PermissionKit;
import ru.seltevo.bgbilling.kernel.module.common.bean.Role;
import ru.seltevo.bgbilling.kernel.module.common.bean.User;
import ru.seltevo.bgbilling.server.TestServer;
import ru.seltevo.common.model.Page;

/**
 * Пользователи через веб-сервис UserService запущенного сервера: новый пользователь (код -1),
 * действия по роли, скрытие пунктов меню.
 */
public class UserServiceTest
{
	private static TestServer server;

	@BeforeClass
	public static void start()
		throws Exception
	{
		server = TestServer.start( "bgb_test_admin_user" );
	}

	@AfterClass
	public static void stop()
		throws Exception
	{
		server.close();
	}

	/**
	 * Пользователь с кодом -1 добавляется, повтор логина - отказ; ему доступны только действия
	 * наборов прав его роли, администратору (без роли) - все.
	 */
	@Test
	public void newUserAndActions()
		throws Exception
	{
		// Three kernel actions: the kit will grant action 2 through a group and action 1 directly,
		// leaving action 3 out of reach.
		server.sql( "INSERT INTO bgs_action (module_id, id, title) VALUES (0, 1, 'Договор'), (0, 2, 'Платёж'), (0, 3, 'Тариф')" );
		RoleService roles = server.port( RoleService.class );
		int kitId = roles.updatePermissionKit( new PermissionKit().setTitle( "Касса" ) );
		roles.updateBGSActionGroup( new BGSActionGroup().setTitle( "Деньги" ).setActions( List.of( new BGSAction().setModuleId( 0 ).setId( 2 ) ) ) );
		// Links the kit to every action group, here only "Деньги", by direct SQL. The next row
		// grants action 1 to the kit without a group.
		server.sql( "INSERT INTO bgs_permission_kit_group (kit_id, group_id) SELECT " + kitId + ", id FROM bgs_action_group" );
		server.sql( "INSERT INTO bgs_permission_kit_action (kit_id, module_id, action_id) VALUES (" + kitId + ", 0, 1)" );
		roles.updateRole( new Role().setTitle( "Кассир" ).setPermissionKits( List.of( roles.getByKitId( kitId ) ) ) );
		// The role just saved is the only one in this database.
		int roleId = roles.getRoles().get( 0 ).getId();

		UserService ws = server.port( UserService.class );
		User user = new User().setLogin( "kassa" ).setName( "Кассир" ).setDescription( "" ).setEmail( "" ).setPassword( "x" ).setConfig( "" );
		// An id of -1 marks a new user, so updateUser inserts a row.
		user.setId( -1 );
		user.setRoleId( roleId );
		ws.updateUser( user, List.of() );
		User saved = ws.findUsers( "login", "kassa", -1, -1, new Page( 1, 10 ), 0 ).getList().get( 0 );
		assertEquals( "Кассир", saved.getName() );
		try
		{
			// Another new user with the same login is refused with "уже существует".
			User twin = new User().setLogin( "kassa" ).setName( "Другой" ).setDescription( "" ).setEmail( "" ).setConfig( "" );
			twin.setId( -1 );
			ws.updateUser( twin, List.of() );
			fail( "duplicate login saved" );
		}
		catch( BGException ex )
		{
			assertTrue( ex.getMessage().contains( "уже существует" ) );
		}

		// The role's kit yields action 1 directly and action 2 through the group, in id order.
		// User 1, who has no role, gets all three.
		List<BGSAction> actions = ws.loadUserActions( saved.getId() );
		assertEquals( List.of( 1, 2 ), actions.stream().map( BGSAction::getId ).toList() );
		assertEquals( 3, ws.loadUserActions( 1 ).size() );
	}

	/**
	 * Новое меню получает данные из файла меню клиента по умолчанию (file.menu).
	 */
	@Test
	public void newMenu()
		throws Exception
	{
		UserService ws = server.port( UserService.class );
		// A new menu saved with only a title takes its data from the client's default menu file,
		// so the data contains a menuBar.
		MenuItem menu = ws.userMenuUpdate( new MenuItem().setTitle( "Касса" ) );
		assertTrue( ws.userMenuDataGet( menu.getId() ).contains( "<menuBar>" ) );
	}

	/**
	 * Скрытие пунктов меню клиента пользователю: заданный набор заменяет прежний, скрытых пунктов
	 * нет в его меню.
	 */
	@Test
	public void menuRestrictions()
		throws Exception
	{
		UserService ws = server.port( UserService.class );
		// The second call replaces the first set, so only timeTypes stays hidden.
		ws.userMenuRestrictionSet( 1, List.of( "userRight", "timeTypes" ) );
		ws.userMenuRestrictionSet( 1, List.of( "timeTypes" ) );
		// The restriction view lists every menu item with a hidden flag; exactly one must be
		// hidden, and it must be timeTypes.
		JSONArray menu = new JSONObject( ws.userMenuRestriction( 1 ) ).getJSONArray( "menu" );
		int hidden = 0;
		for( int i = 0; i < menu.length(); i++ )
		{
			JSONObject item = menu.getJSONObject( i );
			if( item.getBoolean( "hidden" ) )
			{
				hidden++;
				assertEquals( "timeTypes", item.getString( "id" ) );
			}
		}
		assertEquals( 1, hidden );
		assertTrue( menu.length() > 1 );
		// меню клиента этого пользователя - без скрытого пункта
		List<String> ids = TestServer.attributes( server.executer( "admin", "MenuAndToolBar" ), "//menuBar//item", "id" );
		assertTrue( ids.contains( "userRight" ) && !ids.contains( "timeTypes" ) );
		// пункт экрана модуля скрывается по коду пункта и коду модуля
		assertTrue( ids.contains( "moduleDirectories1" ) );
		// Adding moduleDirectories1 to the set removes that module screen item from the menu,
		// while userRight stays.
		ws.userMenuRestrictionSet( 1, List.of( "timeTypes", "moduleDirectories1" ) );
		ids = TestServer.attributes( server.executer( "admin", "MenuAndToolBar" ), "//menuBar//item", "id" );
		assertTrue( ids.contains( "userRight" ) && !ids.contains( "moduleDirectories1" ) );
	}

	/**
	 * Правило прав сохраняется неактивным и снова включается.
	 */
	@Test
	public void rightRuleActive()
		throws Exception
	{
		UserService ws = server.port( UserService.class );
		// The rule is saved inactive in right group 7 and read back through that group.
		UserRightRule rule = ws.updateUserRightRule( new UserRightRule().setRightGroupId( 7 ).setTitle( "Только чтение" ).setRule( "договоры" ).setActive( false ) );
		assertFalse( ws.getUserRightRules( 7 ).get( 0 ).isActive() );
		// The returned rule carries its id, so saving it again with active set switches it on.
		ws.updateUserRightRule( rule.setActive( true ) );
		assertTrue( ws.getUserRightRules( 7 ).get( 0 ).isActive() );
	}
}
