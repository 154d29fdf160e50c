/*
 * Checks two client panels against a running server, with a client home in a temporary folder.
 * ServicePanel.buildObjectCombo fills a combo with the objects of contract 5 inserted at setup.
 * ModuleDirectories for module 1 shows tariff plans that are created through the tariff
 * AddTariffPlan action and tied to module 1 by SQL.
 */
package seltevo.billing.module.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import seltevo.billing.module.common.ComboBoxItem;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ru.seltevo.bgbilling.server.TestServer;
import ru.seltevo.common.XMLUtils;

/**
 * Список объектов договора панели услуг (ServicePanel.buildObjectCombo) через XML-действие
 * contract.object/ContractObjectList: все объекты или только действующие и текущий; панель объекта
 * показывает его и не даёт выбрать другой. Справочники модуля (ModuleDirectories) показывают тарифы модуля.
 */
public class ContractObjectListTest
{
	@ClassRule
	public static TemporaryFolder home = new TemporaryFolder();

	private static TestServer server;

	@BeforeClass
	public static void start()
		throws Exception
	{
		server = TestServer.start( "bgb_test_oss_services" );
		server.client( home.getRoot() );
		// Objects 1 and 2 belong to contract 5: object 1 opened ten days ago and is still open,
		// object 2 closed yesterday. Object 3 belongs to contract 6 and never appears. The
		// expected order, Дача before Дом, matches their pos values 1 and 2.
		server.sql( "INSERT INTO object (id, cid, title, date1, date2, pos) VALUES"
			+ " (1, 5, 'Дом', CURDATE() - INTERVAL 10 DAY, NULL, 2),"
			+ " (2, 5, 'Дача', CURDATE() - INTERVAL 10 DAY, CURDATE() - INTERVAL 1 DAY, 1),"
			+ " (3, 6, 'Чужой', NULL, NULL, 0)" );
	}

	@AfterClass
	public static void stop()
		throws Exception
	{
		server.close();
	}

	/**
	 * Builds a new panel for contract 5 with the given object id, fills a new combo and returns
	 * it. The middle init argument is 0.
	 */
	private static JComboBox<ComboBoxItem> combo( int objectId, boolean showAll, String currentObjectId )
	{
		ServicePanel panel = new ServicePanel();
		panel.init( 5, 0, objectId );
		JComboBox<ComboBoxItem> combo = new JComboBox<>();
		panel.buildObjectCombo( combo, showAll, currentObjectId );
		return combo;
	}

	private static List<String> titles( JComboBox<ComboBoxItem> combo )
	{
		List<String> result = new ArrayList<>();
		for( int i = 0; i < combo.getItemCount(); i++ )
		{
			result.add( combo.getItemAt( i ).toString() );
		}
		return result;
	}

	@Test
	public void contractObjectList()
		throws Exception
	{
		// With showAll, every object of contract 5 follows the "-----" entry. Without it, the
		// closed object 2 appears only when "2" is passed as the current object.
		assertEquals( List.of( "-----", "Дача", "Дом" ), titles( combo( 0, true, null ) ) );
		// закрытый объект - только если он текущий
		assertEquals( List.of( "-----", "Дом" ), titles( combo( 0, false, "0" ) ) );
		assertEquals( List.of( "-----", "Дача", "Дом" ), titles( combo( 0, false, "2" ) ) );

		// A panel opened for object 1 preselects it and disables the combo, so no other object can
		// be chosen.
		JComboBox<ComboBoxItem> locked = combo( 1, false, null );
		assertEquals( "Дом", locked.getSelectedItem().toString() );
		assertFalse( locked.isEnabled() );
	}

	@Test
	public void moduleDirectoriesShowModuleTariffs()
		throws Exception
	{
		// тарифный план с поддеревом модуля 1
		String treeId = XMLUtils.selectElement( server.executer( "tariff", "AddTariffPlan" ), "//tariffPlan" ).getAttribute( "tree_id" );
		// The tree id from the AddTariffPlan reply is parsed to an int before being put into the
		// SQL. The row ties the plan's tree to module 1 with parent_tree 0.
		server.sql( "INSERT INTO module_tariff_tree ( mid, tree_id, parent_tree, lm ) VALUES ( 1, " + Integer.parseInt( treeId ) + ", 0, 0 )" );

		// как экран пункта меню: модуль, затем данные
		ModuleDirectories panel = new ModuleDirectories();
		// init sets the module before setData loads the directories, the order the menu screen
		// uses.
		panel.init( "phone", 1 );
		panel.setData();
		assertEquals( "Тарифы модуля", panel.directoriesCombo.getSelectedItem().toString() );
		// The plan created by AddTariffPlan has the title "New tariff plan", and it is the first
		// entry of the directory list.
		assertEquals( "New tariff plan", panel.dir.getModel().getElementAt( 0 ).getTitle() );

		// обновление: в списке один справочник, с планом, добавленным после открытия
		treeId = XMLUtils.selectElement( server.executer( "tariff", "AddTariffPlan" ), "//tariffPlan" ).getAttribute( "tree_id" );
		server.sql( "INSERT INTO module_tariff_tree ( mid, tree_id, parent_tree, lm ) VALUES ( 1, " + Integer.parseInt( treeId ) + ", 0, 0 )" );
		// setData runs twice so the test can show that repeated reloads keep a single directory in
		// the combo. The list also picks up the second plan added after opening.
		panel.setData();
		panel.setData();
		assertEquals( 1, panel.directoriesCombo.getItemCount() );
		assertEquals( 2, panel.dir.getModel().getSize() );
	}
}
