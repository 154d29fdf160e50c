package ru.seltevo.bgbilling.kernel.tariff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.server.TestServer;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.list.BGUList;
import seltevo.billing.module.admin.TransferManager;
import seltevo.billing.module.tariff.directory.ModuleTariffDirectory;
import seltevo.billing.module.tariff.directory.TimeTypesEditor;

/**
 * Экраны тарифов без окна против запущенного сервера: список типов времени, справочник тарифов модуля.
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
		TransferManager.getDocument( new Request().setModule( "tariff" ).setAction( "TimeTypeUpdate" ).setAttribute( "id", 0 )
			.setAttribute( "title", "Ночь" ).setAttribute( "data", "any-any>" + 0x7F + ",254,-2,8190" ) );

		TimeTypesEditor editor = new TimeTypesEditor();
		editor.setData();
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
		assertTrue( directory.getItems().isEmpty() );

		// поддерево модуля 1 в дереве плана
		server.sql( "INSERT INTO module_tariff_tree ( mid, tree_id, parent_tree, lm ) VALUES ( 1, " + Integer.parseInt( treeId ) + ", 0, 0 )" );
		directory.init( 1 );
		assertEquals( 1, directory.getItems().size() );
		assertEquals( Integer.parseInt( planId ), directory.getItems().get( 0 ).getId() );
		assertEquals( "New tariff plan", directory.getValue( Integer.parseInt( planId ) ) );
	}

	private static <T> T find( Container container, Class<T> clazz )
	{
		for( Component component : container.getComponents() )
		{
			if( clazz.isInstance( component ) )
			{
				return clazz.cast( component );
			}
			if( component instanceof Container c )
			{
				T result = find( c, clazz );
				if( result != null )
				{
					return result;
				}
			}
		}
		return null;
	}
}
