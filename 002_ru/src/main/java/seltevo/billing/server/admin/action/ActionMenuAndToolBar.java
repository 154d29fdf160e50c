/*
 * Builds the reply a client gets on connecting. It first sets attributes for the user, the
 * versions, the server time zone and the firm title, then adds the menu and tool bar from the
 * bundled menu file, then the client parameters. The parsed menu goes through two steps: items
 * hidden for the user are removed, then each per-module template item is expanded into one copy
 * per module. Only the first menuBar and the first toolBar are copied into the reply, and an empty
 * element is written when either is absent.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.common.VersionInfo;
import seltevo.billing.server.admin.action.base.ActionBase;
import seltevo.billing.server.admin.bgsecure.bean.MenuRestrictManager;

import java.io.InputStream;
import java.util.Map;
import java.util.TimeZone;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.kernel.module.common.bean.User;
import ru.seltevo.bgbilling.kernel.module.server.ModuleCache;
import ru.seltevo.bgbilling.kernel.module.server.bean.UserManager;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.XMLUtils;

/**
 * Данные для подключения клиента: пользователь, версии, часовой пояс сервера, меню и панель
 * инструментов (файл меню {@link #MENU_RESOURCE} без пунктов, скрытых пользователю), параметры клиента - настройки сервера и модулей
 * с префиксом dbinfo. (префикс отрезается).
 */
public class ActionMenuAndToolBar
	extends ActionBase
{
	/** Файл меню и панели инструментов клиента. */
	public static final String MENU_RESOURCE = "/seltevo/billing/server/admin/menu.xml";

	private static final String CLIENT_PARAM_PREFIX = "dbinfo.";

	@Override
	public void doAction()
		throws Exception
	{
		Setup setup = Setup.getSetup();
		// get may return null; the user attribute then falls back to an empty string.
		User user = new UserManager( con ).get( userId );
		VersionInfo versionInfo = VersionInfo.getVersionInfo( "kernel" );

		rootNode.setAttribute( "userId", String.valueOf( userId ) );
		rootNode.setAttribute( "timeZone", TimeZone.getDefault().getID() );
		// clientversion and serverversion are both set from the same kernel version string.
		rootNode.setAttribute( "clientversion", versionInfo.getVersionString() );
		rootNode.setAttribute( "serverversion", versionInfo.getVersionString() );
		rootNode.setAttribute( "firmTitle", setup.get( "firm.title", "" ) );
		rootNode.setAttribute( "user", user != null ? user.getName() : "" );

		Document menu;
		try( InputStream in = ActionMenuAndToolBar.class.getResourceAsStream( MENU_RESOURCE ) )
		{
			menu = XMLUtils.parseDocument( new InputSource( in ) );
		}
		// пункты, скрытые пользователю (UserService.userMenuRestrictionSet)
		Map<String, Boolean> restrictions = new MenuRestrictManager( con ).getUserMenuRestrictions( userId );
		// An item whose id maps to true is removed together with all its children. Ids missing
		// from the map count as visible.
		for( Element item : XMLUtils.selectElements( menu, "//item" ) )
		{
			if( restrictions.getOrDefault( item.getAttribute( "id" ), false ) )
			{
				item.getParentNode().removeChild( item );
			}
		}
		// пункт экрана модуля (moduleId="*") - по пункту на каждый модуль с именем из атрибута module
		for( Element item : XMLUtils.selectElements( menu, "//item[@moduleId='*']" ) )
		{
			// Restrictions on generated items are keyed by the template id followed by the module
			// id: template x and module 3 give x3. A hidden copy is skipped, and the others are
			// inserted before the template in module order.
			for( BGModule module : ModuleCache.getInstance().getModulesList( item.getAttribute( "module" ) ) )
			{
				if( restrictions.getOrDefault( item.getAttribute( "id" ) + module.getId(), false ) )
				{
					continue;
				}
				// The deep clone keeps the template's children; id, moduleId and title are then
				// set for this module.
				Element moduleItem = (Element)item.cloneNode( true );
				moduleItem.setAttribute( "id", item.getAttribute( "id" ) + module.getId() );
				moduleItem.setAttribute( "moduleId", String.valueOf( module.getId() ) );
				moduleItem.setAttribute( "title", item.getAttribute( "title" ) + " (" + module.getTitle() + ")" );
				item.getParentNode().insertBefore( moduleItem, item );
			}
			// The template itself is removed after the loop every time, even when no module was
			// listed for it.
			item.getParentNode().removeChild( item );
		}
		for( String name : new String[] { "menuBar", "toolBar" } )
		{
			NodeList nodes = menu.getElementsByTagName( name );
			if( nodes.getLength() > 0 )
			{
				// importNode is needed because the node belongs to the parsed menu document, not
				// to the reply's document.
				rootNode.appendChild( rootNode.getOwnerDocument().importNode( nodes.item( 0 ), true ) );
			}
			else
			{
				createElement( rootNode, name );
			}
		}

		addParams( createElement( rootNode, "params" ), setup );

		Element moduleParams = createElement( rootNode, "moduleParams" );
		// Every cached module gets a module element, which may be empty, filled from its own setup
		// with the same prefix filter.
		for( BGModule module : ModuleCache.getInstance().getModulesList() )
		{
			Element moduleElement = createElement( moduleParams, "module" );
			moduleElement.setAttribute( "id", String.valueOf( module.getId() ) );
			addParams( moduleElement, setup.getModuleSetup( module.getId() ) );
		}

		// pluginParams is always written with no children.
		createElement( rootNode, "pluginParams" );
	}

	/**
	 * Writes one param element per entry of the filtered sub-map. An empty sub-map leaves parent
	 * with no children.
	 */
	private void addParams( Element parent, ParameterMap setup )
	{
		for( Map.Entry<String, String> entry : setup.sub( CLIENT_PARAM_PREFIX ).entrySet() )
		{
			Element param = createElement( parent, "param" );
			param.setAttribute( "key", entry.getKey() );
			param.setAttribute( "value", entry.getValue() );
		}
	}
}
