package ru.seltevo.bgbilling.client;

import seltevo.billing.module.admin.DBInfo;
import seltevo.billing.module.common.DBInfoManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ru.seltevo.bgbilling.client.common.BGDialogToolBar;
import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.common.BGTabPanel;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.AbstractBGUPanel;

/**
 * Главное окно, подключенное к серверу: меню сервера (узел menuBar ответа admin/MenuAndToolBar),
 * пункт меню открывает закладку с экраном - классом из атрибута class пункта; кнопки панели
 * инструментов (новый, редактировать, копировать, удалить, обновить) передают команду экрану
 * выбранной закладки.
 */
public class BGClient
	extends BGClientBase
{
	public BGClient()
	{
		BGDialogToolBar toolBar = new BGDialogToolBar();
		// The commands are registered here. setToolBar below shows only registered commands, so it
		// must come after this call.
		toolBar.setDefaultButtons( this::screenAction );
		toolBar.setToolBar( new String[] { "newItem", "editItem", "copyItem", "deleteItem", "refresh" } );
		getContentPane().add( toolBar, BorderLayout.NORTH );
	}

	/**
	 * Команда кнопки - экрану выбранной закладки (закладка-обёртка openScreen держит его единственным);
	 * действия экранов AbstractBGUPanel (BGUPanel, адресный справочник) называются без "Item" (new, edit, delete).
	 */
	private void screenAction( ActionEvent e )
	{
		// The selected tab can be a plain BGTabPanel wrapper made by openScreen, or a screen that
		// is itself the tab.
		Component screen = getTabbedPane().getSelectedComponent();
		// The class is compared exactly, so a BGTabPanel subclass is treated as the screen itself.
		// A wrapper is unwrapped only when it holds a single child.
		if( screen != null && screen.getClass() == BGTabPanel.class && ((BGTabPanel)screen).getComponentCount() == 1 )
		{
			screen = ((BGTabPanel)screen).getComponent( 0 );
		}
		// BGTabPanel extends BGPanel, so a tab that was not unwrapped gets the command itself.
		// Screens of other types ignore toolbar commands.
		if( screen instanceof BGPanel )
		{
			((BGPanel)screen).actionPerformed( e );
		}
		else if( screen instanceof AbstractBGUPanel )
		{
			((AbstractBGUPanel<?, ?>)screen).performAction( e.getActionCommand().replace( "Item", "" ) );
		}
	}

	/**
	 * Подключается к серверу и строит его меню; false - подключиться не удалось
	 * (причина показана пользователю).
	 */
	public boolean connect( DBInfo dbInfo )
		throws Exception
	{
		DBInfoManager manager = DBInfoManager.getManager();
		// The active DBInfo is set before connecting, and it stays set even if the connection
		// fails.
		manager.setActiveDBInfo( dbInfo );
		if( !manager.connect( dbInfo ) )
		{
			// On failure no menu is built and the current menu bar is left as it is.
			return false;
		}
		JMenuBar menuBar = new JMenuBar();
		Node node = dbInfo.getMenuBarNode();
		// Without a menuBar node the window gets an empty menu bar.
		if( node != null )
		{
			for( Element menu : XMLUtils.elements( node.getChildNodes() ) )
			{
				menuBar.add( buildMenu( menu ) );
			}
		}
		setJMenuBar( menuBar );
		return true;
	}

	/**
	 * Подменю menu: пункты item, вложенные menu и разделители separator.
	 */
	private JMenu buildMenu( Element menu )
	{
		JMenu result = new JMenu( menu.getAttribute( "title" ) );
		for( Element child : XMLUtils.elements( menu.getChildNodes() ) )
		{
			switch( child.getTagName() )
			{
				case "menu" -> result.add( buildMenu( child ) );
				case "separator" -> result.addSeparator();
				case "item" -> {
					JMenuItem item = new JMenuItem( child.getAttribute( "title" ) );
					// The element is captured, so each click reads its attributes again.
					item.addActionListener( e -> openScreen( child ) );
					result.add( item );
				}
				// Unknown tags are skipped without error.
				default -> {}
			}
		}
		return result;
	}

	/**
	 * Открывает закладку экрана пункта item (или выбирает уже открытую). Экран создаётся в
	 * контексте модуля пункта (атрибуты module и moduleId; по умолчанию - ядро) и загружает данные.
	 */
	public void openScreen( Element item )
	{
		String tabId = item.getAttribute( "id" );
		// An already open tab with this id is only selected; no second screen instance is created.
		if( getTabbedPane().selectTab( tabId ) )
		{
			return;
		}
		// Null means the attribute is absent. This is different from an empty value, which is
		// still passed to init.
		String module = item.hasAttribute( "module" ) ? item.getAttribute( "module" ) : null;
		// 0 is the fallback handed to parseInt for a missing or unreadable moduleId.
		int moduleId = Utils.parseInt( item.getAttribute( "moduleId" ), 0 );
		try
		{
			Class<?> clazz = Class.forName( item.getAttribute( "class" ) );
			ClientContext context = new ClientContext( module != null ? module : "kernel", moduleId, 0, ClientUtils.getRBName( clazz ) );
			// The context is current only while the screen is being constructed.
			ClientContext.push( context );
			JComponent screen;
			try
			{
				// The class needs a public no-argument constructor and must be a JComponent.
				// Otherwise the exception goes to the error dialog below.
				screen = (JComponent)clazz.getConstructor().newInstance();
			}
			finally
			{
				// The pop is in finally so that a failing constructor does not leave the context
				// on the stack.
				ClientContext.pop();
			}

			BGTabPanel tab;
			// A screen that is itself a BGTabPanel keeps its own id and title, and no context is
			// set on it here.
			if( screen instanceof BGTabPanel )
			{
				tab = (BGTabPanel)screen;
			}
			else
			{
				tab = new BGTabPanel( tabId, item.getAttribute( "title" ) );
				tab.setContext( context );
				tab.setLayout( new BorderLayout() );
				tab.add( screen, BorderLayout.CENTER );
			}
			getTabbedPane().openTab( tab );

			if( screen instanceof BGPanel )
			{
				// init runs only when the item names a module. Data is loaded in every case.
				if( module != null )
				{
					((BGPanel)screen).init( module, moduleId );
				}
				((BGPanel)screen).trySetData();
			}
			else if( screen instanceof BGUPanel )
			{
				// The refresh is deferred until the current event has been handled.
				SwingUtilities.invokeLater( () -> ((BGUPanel)screen).performAction( "refresh" ) );
			}
		}
		catch( Exception ex )
		{
			// A failure after openTab leaves the tab open.
			ClientUtils.showErrorMessageDialog( ex );
		}
	}
}
