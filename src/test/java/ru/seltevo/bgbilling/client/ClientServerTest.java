/*
 * Starts one test server for the whole class, registers it with the client through a temporary
 * home folder, and runs a single end-to-end test against it. The test follows a fixed order: check
 * the saved login, fetch the admin menu, round-trip a country through the directory service, and
 * finally try a wrong password. The server is closed after the class.
 */
package ru.seltevo.bgbilling.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import seltevo.billing.module.admin.DBInfo;
import seltevo.billing.module.admin.TransferManager;

import jakarta.xml.ws.WebServiceException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.server.TestServer;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.oss.kernel.directories.address.common.bean.Country;

/**
 * Клиент без окна и сервер, запущенный своим кодом запуска на новой БД: сервер из настроек
 * запускающей программы (servers.json), меню сервера через XML-действие admin/MenuAndToolBar
 * и справочник через веб-сервис от имени пользователя; неверный пароль сервер отвергает.
 */
public class ClientServerTest
{
	/**
	 * As a ClassRule, the folder is created once before the class and removed after it, so the
	 * client settings it holds last for every test.
	 */
	@ClassRule
	public static TemporaryFolder home = new TemporaryFolder();

	private static TestServer server;
	private static DBInfo dbInfo;

	@BeforeClass
	public static void start()
		throws Exception
	{
		server = TestServer.start( "bgb_test_client" );
		// сервер с сохранённой учётной записью - в настройках запускающей программы
		dbInfo = server.client( home.getRoot() );
	}

	@AfterClass
	public static void stop()
		throws Exception
	{
		server.close();
	}

	@Test
	public void menuAndDirectory()
		throws Exception
	{
		// Confirms that the account was saved with the admin login before anything uses it.
		assertEquals( "admin", dbInfo.getDbServerLogin() );

		Document doc = TransferManager.getDocument( new Request().setModule( "admin" ).setAction( "MenuAndToolBar" ), dbInfo );
		assertEquals( "ok", doc.getDocumentElement().getAttribute( "status" ) );
		// The loop counts items so that an empty menu, where the loop would check nothing, still
		// fails.
		int items = 0;
		for( Element item : XMLUtils.selectElements( doc, "/data/menuBar//item" ) )
		{
			// пункт меню называет класс экрана
			assertFalse( item.getAttribute( "class" ).isEmpty() );
			items++;
		}
		assertTrue( items > 0 );

		// The country title is read back by the id that the update returned, so the check covers
		// both the write and the read.
		Directory<Country> countries = new ClientContext( "kernel", 0, 0, null ).getDirectory( Country.class );
		int id = countries.updateDirectoryItem( new Country().setTitle( "Россия" ) ).getId();
		assertTrue( id > 0 );
		assertEquals( "Россия", countries.getDirectoryItem( id ).getTitle() );

		dbInfo.setDbServerPassword( "wrong" );
		try
		{
			new ClientContext( "kernel", 0, 0, null ).getDirectory( Country.class ).updateDirectoryItem( new Country().setTitle( "X" ) );
			fail( "неверный пароль принят" );
		}
		catch( BGException ex )
		{
			// Requires the cause to be the web service error, not some other BGException.
			assertTrue( ex.getCause() instanceof WebServiceException );
		}
		finally
		{
			// Restored in finally so that a failure here does not leave the shared static dbInfo
			// holding the wrong password.
			dbInfo.setDbServerPassword( "admin" );
		}
	}
}
