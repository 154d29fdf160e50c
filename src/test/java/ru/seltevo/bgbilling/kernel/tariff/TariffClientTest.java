package ru.seltevo.bgbilling.kernel.tariff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

import com.sun.net.httpserver.HttpServer;

import ru.seltevo.bgbilling.client.BGClientR;
import ru.seltevo.bgbilling.client.runner.BGClientRunnerUtil;
import ru.seltevo.bgbilling.client.util.ClientSetup;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.server.Server;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.list.BGUList;
import seltevo.billing.module.admin.DBInfo;
import seltevo.billing.module.admin.TransferManager;
import seltevo.billing.module.common.DBInfoManager;
import seltevo.billing.module.tariff.directory.ModuleTariffDirectory;
import seltevo.billing.module.tariff.directory.TimeTypesEditor;

/**
 * Экраны тарифов без окна против запущенного сервера: список типов времени, справочник тарифов модуля.
 */
public class TariffClientTest
{
	private static final String DB = "bgb_test_tariff_client";

	@ClassRule
	public static TemporaryFolder home = new TemporaryFolder();

	private static String userHome;
	private static Setup setup;
	private static HttpServer server;

	@BeforeClass
	public static void start()
		throws Exception
	{
		System.setProperty( "java.awt.headless", "true" );
		try( Connection con = DriverManager.getConnection( "jdbc:mariadb://127.0.0.1:3306/", "root", "" ); Statement st = con.createStatement() )
		{
			st.executeUpdate( "DROP DATABASE IF EXISTS " + DB );
		}
		int port;
		try( ServerSocket socket = new ServerSocket( 0 ) )
		{
			port = socket.getLocalPort();
		}
		setup = new Setup( "data", "data" );
		setup.set( "db.url", "jdbc:mariadb://127.0.0.1:3306/" + DB + "?createDatabaseIfNotExist=true" );
		setup.set( "http.port", String.valueOf( port ) );
		server = Server.start( setup );

		userHome = System.getProperty( "user.home" );
		System.setProperty( "user.home", home.getRoot().getAbsolutePath() );
		DBInfo saved = new DBInfo().setDbServerKey( "test" ).setDbServerTitle( "test" )
			.setDbServerURL( "http://127.0.0.1:" + port + "/executer" ).setSaveAccount( true );
		saved.setDbServerLogin( "admin" );
		saved.setDbServerPassword( "admin" );
		BGClientRunnerUtil.saveServersConfig( List.of( saved ), "test", "all", false );
		DBInfoManager.getManager().setActiveDBInfo( DBInfoManager.getManager().getInfo( "test" ) );
		// настройки клиента, как при его запуске
		ClientSetup.initSetup( BGClientR.class.getResource( "setup.properties" ) );
	}

	@AfterClass
	public static void stop()
		throws Exception
	{
		System.setProperty( "user.home", userHome );
		if( server != null )
		{
			server.stop( 0 );
		}
		setup.close();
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
		try( Connection con = DriverManager.getConnection( "jdbc:mariadb://127.0.0.1:3306/" + DB, "root", "" ); Statement st = con.createStatement() )
		{
			st.executeUpdate( "INSERT INTO module_tariff_tree ( mid, tree_id, parent_tree, lm ) VALUES ( 1, " + Integer.parseInt( treeId ) + ", 0, 0 )" );
		}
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
