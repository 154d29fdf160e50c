/*
 * Exercises the executer XML endpoint of a running test server. One server is started before any
 * test and closed after all of them, so the tests share its database and its query log. Each call
 * sends a login, a password and a Request built from a module and an action. The reply is an XML
 * document whose root carries a status attribute, and when the action fails it also carries a
 * data/message text. A wrong password is not answered with a document; it comes back as an
 * IOException.
 */
package ru.seltevo.bgbilling.server.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.server.TestServer;
import ru.seltevo.common.XMLUtils;

/**
 * XML-действия через &lt;base&gt;/executer на запущенном сервере: меню клиента, журнал запросов,
 * ошибка действия и неизвестное действие, отказ при неверном пароле.
 */
public class ExecuterHandlerTest
{
	/**
	 * Shared by all tests; it is set in start and closed in stop.
	 */
	private static TestServer server;

	@BeforeClass
	public static void start()
		throws Exception
	{
		server = TestServer.start( "bgb_test_executer" );
	}

	@AfterClass
	public static void stop()
		throws Exception
	{
		server.close();
	}

	@Test
	public void menuAndToolBar()
		throws Exception
	{
		// For the admin login the reply root must carry status ok and userId 1.
		Document doc = server.request( "admin", "admin", new Request().setModule( "admin" ).setAction( "MenuAndToolBar" ) );
		Element data = doc.getDocumentElement();
		assertEquals( "ok", data.getAttribute( "status" ) );
		assertEquals( "1", data.getAttribute( "userId" ) );

		Document menu;
		// The expected menu is read from the admin menu.xml on the classpath, and its menuBar
		// items are compared with the reply item by item.
		try( InputStream in = ExecuterHandlerTest.class.getResourceAsStream( "/seltevo/billing/server/admin/menu.xml" ) )
		{
			menu = XMLUtils.parseDocument( in.readAllBytes() );
		}
		// пункты moduleId="*" сервер заменяет пунктами модулей с их именем, а в БД теста есть только phone (код 1)
		for( Element item : XMLUtils.selectElements( menu, "//item[@moduleId='*' and @module!='phone']" ) )
		{
			// Without this removal the expected count would be too high, and the class comparison
			// below would be shifted.
			item.getParentNode().removeChild( item );
		}
		// Only items under the first menuBar count, so toolBar items are kept out of both lists.
		NodeList expected = ((Element)menu.getElementsByTagName( "menuBar" ).item( 0 )).getElementsByTagName( "item" );
		NodeList items = XMLUtils.selectElement( doc, "//menuBar" ).getElementsByTagName( "item" );
		// This check guards against an empty resource, which would let the equal-count check pass
		// with nothing compared.
		assertTrue( expected.getLength() > 0 );
		assertEquals( expected.getLength(), items.getLength() );
		// The phone item, expanded from the wildcard, must carry the module's numeric code.
		assertEquals( "1", XMLUtils.selectElement( doc, "//item[@module='phone']" ).getAttribute( "moduleId" ) );
		for( int i = 0; i < items.getLength(); i++ )
		{
			// Order matters here: item i of the reply must have the same class as item i of the
			// file.
			assertEquals( ((Element)expected.item( i )).getAttribute( "class" ), ((Element)items.item( i )).getAttribute( "class" ) );
		}
		// Each of these sections must appear exactly once, and the node name serves as the
		// assertion message.
		for( String node : new String[] { "toolBar", "params", "moduleParams", "pluginParams" } )
		{
			assertEquals( node, 1, doc.getElementsByTagName( node ).getLength() );
		}
	}

	@Test
	public void requestsAreLoggedAndErrorsReturnErrorStatus()
		throws Exception
	{
		// Contract id 5 is sent so that this request's log row can be told apart; the loop below
		// looks for cid=5 in column f0.
		server.request( "admin", "admin", new Request().setModule( "admin" ).setAction( "MenuAndToolBar" ).setContractId( 5 ) );

		// FindQueryLog takes dates as dd.MM.yyyy, and giving today for both bounds limits the
		// search to the current day.
		String today = new SimpleDateFormat( "dd.MM.yyyy" ).format( new Date() );
		Document doc = server.request( "admin", "admin", new Request().setModule( "admin" ).setAction( "FindQueryLog" )
			.setAttribute( "date1", today ).setAttribute( "date2", today ) );
		assertEquals( "ok", doc.getDocumentElement().getAttribute( "status" ) );
		boolean found = false;
		for( Element row : XMLUtils.selectElements( doc, "//table/data/row" ) )
		{
			// Because of |=, found stays true once any row has f5 equal to "admin +
			// MenuAndToolBar" and an f0 containing cid=5, so rows from the other tests' requests
			// do no harm.
			found |= "admin + MenuAndToolBar".equals( row.getAttribute( "f5" ) ) && row.getAttribute( "f0" ).contains( "cid=5" );
		}
		assertTrue( "MenuAndToolBar request in query_log", found );

		// действие с ошибкой: недопустимый список договоров
		doc = server.request( "admin", "admin", new Request().setModule( "admin" ).setAction( "FindQueryLog" ).setAttribute( "contractList", "1; DROP" ) );
		// A failing action still returns a document instead of an exception, and the failure shows
		// only in the status attribute.
		assertEquals( "error", doc.getDocumentElement().getAttribute( "status" ) );
		assertTrue( XMLUtils.selectText( doc, "//data/message" ).contains( "Invalid id list" ) );

		doc = server.request( "admin", "admin", new Request().setModule( "admin" ).setAction( "NoSuchAction" ) );
		assertEquals( "error", doc.getDocumentElement().getAttribute( "status" ) );
		// An unknown action also yields an error document, and its message names the module and
		// action as module/action.
		assertTrue( XMLUtils.selectText( doc, "//data/message" ).contains( "admin/NoSuchAction" ) );
	}

	@Test
	public void wrongPasswordIsRefused()
		throws Exception
	{
		try
		{
			server.request( "admin", "wrong", new Request().setModule( "admin" ).setAction( "MenuAndToolBar" ) );
			fail( "a wrong password must be refused" );
		}
		catch( IOException ex )
		{
			// The message must contain the HTTP status 401. The AssertionError thrown by fail is
			// not an IOException, so this catch does not swallow it.
			assertTrue( ex.getMessage(), ex.getMessage().contains( "401" ) );
		}
	}
}
