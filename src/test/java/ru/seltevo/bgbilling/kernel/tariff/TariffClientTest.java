/*
 * Drives client screens against a test server that is started once for the class, with a temporary
 * folder handed to the client. Each test seeds server data through a TransferManager request,
 * direct SQL or a web service, and then builds a screen. It walks the screen's Swing component
 * tree with find, presses buttons by action command with click, and asserts on list models,
 * directory items or the serialized period data. Only the option group test runs its editor on the
 * event dispatch thread. The other tests build and drive their screens on the test thread.
 */
package ru.seltevo.bgbilling.kernel.tariff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.common.field.BGMaskInputTextField;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.kernel.directory.api.client.TariffOptionGroupEditor;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.TariffOptionGroup;
import ru.seltevo.bgbilling.kernel.directory.api.common.service.DirectoryService;
import ru.seltevo.bgbilling.server.TestServer;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.list.BGUList;
import seltevo.billing.module.admin.TransferManager;
import seltevo.billing.module.tariff.directory.ModuleTariffDirectory;
import seltevo.billing.module.tariff.directory.TimeTypesEditor;
import seltevo.billing.module.tariff.util.ConditionEditor;
import seltevo.billing.module.tariff.util.TimeLimitPeriods;
import seltevo.billing.module.tariff.util.TimeLimits;

/**
 * Экраны тарифов без окна против запущенного сервера: список типов времени и редактор ограничения,
 * справочник тарифов модуля, группы тарифных опций.
 */
public class TariffClientTest
{
	@ClassRule
	public static TemporaryFolder home = new TemporaryFolder();

	private static TestServer server;

	@BeforeClass
	public static void start()
		throws Exception
	{
		server = TestServer.start( "bgb_test_tariff_client" );
		server.client( home.getRoot() );
	}

	@AfterClass
	public static void stop()
		throws Exception
	{
		server.close();
	}

	@Test
	public void timeTypesEditorListsTheServerTypes()
		throws Exception
	{
		// The request with id 0 adds the type titled below. The list is then expected to hold
		// exactly this one type, which relies on this database having had no time types before.
		TransferManager.getDocument( new Request().setModule( "tariff" ).setAction( "TimeTypeUpdate" ).setAttribute( "id", 0 )
			.setAttribute( "title", "Ночь" ).setAttribute( "data", "any-any>" + 0x7F + ",254,-2,8190" ) );

		TimeTypesEditor editor = new TimeTypesEditor();
		editor.setData();
		// find returns the first list in depth-first order, or null if the editor holds none, so a
		// missing list fails on the next line with NullPointerException.
		BGUList<?> list = find( editor, BGUList.class );
		assertEquals( 1, list.getModel().getSize() );
		assertEquals( "Ночь", list.getModel().get( 0 ).toString() );
	}

	@Test
	public void moduleTariffDirectoryListsPlansWithTheModuleTree()
		throws Exception
	{
		Document doc = TransferManager.getDocument( new Request().setModule( "tariff" ).setAction( "AddTariffPlan" ) );
		String treeId = XMLUtils.selectElement( doc, "//tariffPlan" ).getAttribute( "tree_id" );
		String planId = XMLUtils.selectElement( doc, "//tariffPlan" ).getAttribute( "id" );

		ModuleTariffDirectory directory = new ModuleTariffDirectory();
		directory.init( 1 );
		// Before any module_tariff_tree row links module 1 to the plan's tree, the directory is
		// expected to list nothing.
		assertTrue( directory.getItems().isEmpty() );

		// поддерево модуля 1 в дереве плана
		server.sql( "INSERT INTO module_tariff_tree ( mid, tree_id, parent_tree, lm ) VALUES ( 1, " + Integer.parseInt( treeId ) + ", 0, 0 )" );
		// init is repeated so the directory reads the data again after the insert. The plan is
		// then expected as its only item, under the default title that AddTariffPlan gave it.
		directory.init( 1 );
		assertEquals( 1, directory.getItems().size() );
		assertEquals( Integer.parseInt( planId ), directory.getItems().get( 0 ).getId() );
		assertEquals( "New tariff plan", directory.getValue( Integer.parseInt( planId ) ) );
		// переименование, как добавление и удаление, справочник не меняет
		directory.renameValue( Integer.parseInt( planId ), "X" );
		assertEquals( "New tariff plan", directory.getValue( Integer.parseInt( planId ) ) );
	}

	@Test
	public void timeLimitEditorOpensAndSavesTheCondition()
		throws Exception
	{
		TimeLimitPeriods period = new TimeLimitPeriods();
		click( period, "newItem" );
		TimeLimits limits = find( period, TimeLimits.class );
		// редактор ограничения - вместо списка ограничений периода
		assertTrue( limits.isVisible() );
		// Component 0 of the shared parent stands for the period's list of limits, which must be
		// hidden while the editor is shown.
		assertFalse( limits.getParent().getComponent( 0 ).isVisible() );

		click( limits, "newItem" );
		ConditionEditor condition = find( limits, ConditionEditor.class );
		assertTrue( condition.isVisible() );
		// The first masked field of the condition editor gets the hour range 8-23. The saved data
		// below expects this range back as the mask 0xFFFF00, which has bits 8 through 23 set.
		find( condition, BGMaskInputTextField.class ).setText( "8-23" );
		// ok is pressed on the condition first and then on the limit editor, so the condition
		// reaches the limit before the limit reaches the period.
		click( condition, "ok" );
		click( limits, "ok" );
		// invokeAndWait with an empty task returns only after the events already queued on the
		// event thread have run, so anything the ok handlers posted is done before the data is
		// read.
		SwingUtilities.invokeAndWait( () -> {} );
		// Only the hour mask differs from the data posted in timeTypesEditorListsTheServerTypes:
		// 0xFFFF00 stands in place of 0x7F.
		assertEquals( "any-any>" + 0xFFFF00 + ",254,-2,8190", period.getData() );
	}

	@Test
	public void tariffOptionGroupEditorDeletesTheSelectedGroup()
		throws Exception
	{
		// One ClientContext serves both the direct service calls and the editor, so the group
		// added here is the one that the editor's refresh loads.
		ClientContext context = new ClientContext( "kernel", 0, 0, null );
		DirectoryService ws = context.getWebService( DirectoryService.class );
		ws.tariffOptionGroupUpdate( new TariffOptionGroup().setTitle( "ТВ" ) );

		// экран создаётся и работает в потоке событий, как в окне клиента
		BGUTable[] table = new BGUTable[1];
		// The table is passed out through a one-element array, because a lambda cannot assign a
		// local variable. invokeAndWait returns only after the block has run, so reading table[0]
		// afterwards sees the value written on the event thread.
		SwingUtilities.invokeAndWait( () -> {
			TariffOptionGroupEditor editor = new TariffOptionGroupEditor();
			editor.setContext( context );
			editor.performAction( "refresh" );
			table[0] = find( editor, BGUTable.class );
			// Selecting row 0 throws IllegalArgumentException if the refresh left the table empty.
			// deleteItem then acts on this selected row.
			table[0].setRowSelectionInterval( 0, 0 );
			// команда кнопки "удалить" панели инструментов
			editor.performAction( "deleteItem" );
		} );
		// The server list and the table model are both checked, so the deletion must reach the
		// server and the table must also drop the row. The empty server list also assumes that no
		// other group exists in this database.
		assertTrue( ws.tariffOptionGroupList().isEmpty() );
		assertEquals( 0, table[0].getRowCount() );
	}

	/**
	 * Presses the first button found with this action command. If no such button exists, the call
	 * throws NullPointerException.
	 */
	private static void click( Container container, String command )
	{
		find( container, AbstractButton.class, command ).doClick();
	}

	/**
	 * Same search with no command filter, so the first component of the class in depth-first order
	 * is returned.
	 */
	private static <T> T find( Container container, Class<T> clazz )
	{
		return find( container, clazz, null );
	}

	/**
	 * Первый (в глубину) компонент класса clazz, у кнопок - с командой command, если она задана.
	 */
	private static <T> T find( Container container, Class<T> clazz, String command )
	{
		// getComponents gives only the direct children, so the method recurses itself. Each child
		// is tested before its own subtree, which makes the search depth-first in pre-order.
		for( Component component : container.getComponents() )
		{
			// A non-null command makes the code cast the match to AbstractButton, so clazz must
			// then be a button type or the cast throws ClassCastException.
			if( clazz.isInstance( component ) && (command == null || command.equals( ((AbstractButton)component).getActionCommand() )) )
			{
				return clazz.cast( component );
			}
			// JComponent extends Container, so Swing buttons and fields are searched into as well.
			if( component instanceof Container c )
			{
				T result = find( c, clazz, command );
				if( result != null )
				{
					return result;
				}
			}
		}
		// null comes back only when nothing in the whole subtree matches.
		return null;
	}
}
