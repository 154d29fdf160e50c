/*
 * Runs one test server per class on its own database and sends it Request objects through
 * server.action, checking the XML replies by XPath. The first test writes alarms with AlarmSender,
 * finds a source id through load/SourceList, and then lists, pages, filters and opens error-log
 * entries. The second test adds a contract and an action code, makes two menu requests, and
 * searches the query log by contract, action and user. Both tests share the server and the date
 * string today, which they send as both ends of every date range.
 */
package seltevo.billing.server.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.kernel.admin.errorlog.server.AlarmSender;
import ru.seltevo.bgbilling.server.TestServer;
import ru.seltevo.common.XMLUtils;

/**
 * Журнал ошибок (service/ErrorLogList, service/ErrorLogMsg, load/SourceList) и журнал запросов
 * (admin/FindQueryLog) через &lt;base&gt;/executer на запущенном сервере.
 */
public class AdminLogsTest
{
	private static TestServer server;
	/**
	 * Formatted once, when the class loads, in the day.month.year form that the date1 and date2
	 * attributes carry. Every search uses it for both bounds, so only entries dated the current
	 * day can match.
	 */
	private static String today = new SimpleDateFormat( "dd.MM.yyyy" ).format( new Date() );

	@BeforeClass
	public static void start()
		throws Exception
	{
		// Each test class names its own database. The server made here stays open for all tests of
		// the class and is closed in stop.
		server = TestServer.start( "bgb_test_admin_logs" );
	}

	@AfterClass
	public static void stop()
		throws Exception
	{
		server.close();
	}

	/**
	 * Copies the matched elements into a List so the assertions can use size() and get(index).
	 */
	private static List<Element> rows( Document doc, String expression )
	{
		List<Element> result = new ArrayList<>();
		XMLUtils.selectElements( doc, expression ).forEach( result::add );
		return result;
	}

	@Test
	public void alarmsAreListedBySourceAndShownInFull()
		throws Exception
	{
		// Alarm a is sent first and its text has a line break, which the final ErrorLogMsg check
		// expects back unchanged.
		AlarmSender.sendAlarm( "test.source.a", 0, "Первая ошибка", "полный текст первой\nвторая строка" );
		AlarmSender.sendAlarm( "test.source.b", 0, "Вторая ошибка", "текст второй" );
		// Alarm b again with a nonzero interval. The later checks (pageCount 2 for the core log,
		// one row for source b) expect this call to add no entry.
		AlarmSender.sendAlarm( "test.source.b", 60000, "Повтор", "не пишется: тот же ключ в пределах интервала" );

		// без модуля - только список модулей
		Document doc = server.action( new Request().setModule( "service" ).setAction( "ErrorLogList" ) );
		List<Element> services = rows( doc, "//services/item" );
		assertEquals( "-1", services.get( 0 ).getAttribute( "id" ) );
		assertEquals( "0", services.get( 1 ).getAttribute( "id" ) );
		assertTrue( services.stream().anyMatch( e -> "Телефония".equals( e.getAttribute( "title" ) ) ) );
		assertEquals( 0, rows( doc, "//errorMessages/row" ).size() );

		doc = server.action( new Request().setModule( "load" ).setAction( "SourceList" ).setModuleId( 0 ) );
		String sourceB = null;
		for( Element item : rows( doc, "//list/item" ) )
		{
			if( "test.source.b".equals( item.getAttribute( "title" ) ) )
			{
				sourceB = item.getAttribute( "id" );
			}
		}
		assertTrue( sourceB != null );

		// ядро, любой источник, страницами по одной записи: новые первыми
		doc = server.action( new Request().setModule( "service" ).setAction( "ErrorLogList" ).setModuleId( 0 )
			.setAttribute( "sourceid", "" ).setAttribute( "date1", today ).setAttribute( "date2", today )
			.setPageIndex( 1 ).setPageSize( 1 ) );
		// With page 1 of size 1, the single row is the newer alarm, b. A pageCount of 2 means the
		// core holds exactly the two alarms a and b.
		List<Element> rows = rows( doc, "//errorMessages/row" );
		assertEquals( 1, rows.size() );
		assertEquals( "Вторая ошибка", rows.get( 0 ).getAttribute( "title" ) );
		assertEquals( "2", XMLUtils.selectElement( doc, "//errorMessages" ).getAttribute( "pageCount" ) );
		// The module list appears only in the reply sent without a module id.
		assertEquals( 0, rows( doc, "//services/item" ).size() );

		// отбор по источнику
		doc = server.action( new Request().setModule( "service" ).setAction( "ErrorLogList" ).setModuleId( 0 )
			.setAttribute( "sourceid", sourceB ).setAttribute( "date1", today ).setAttribute( "date2", today ) );
		rows = rows( doc, "//errorMessages/row" );
		assertEquals( 1, rows.size() );
		assertEquals( "test.source.b", rows.get( 0 ).getAttribute( "source" ) );

		// другой модуль - ошибок ядра нет
		doc = server.action( new Request().setModule( "service" ).setAction( "ErrorLogList" ).setModuleId( 1 )
			.setAttribute( "date1", today ).setAttribute( "date2", today ) );
		// The alarms were sent with module 0, so module 1 has none.
		assertEquals( 0, rows( doc, "//errorMessages/row" ).size() );

		// полный текст первой ошибки
		doc = server.action( new Request().setModule( "service" ).setAction( "ErrorLogList" ).setModuleId( 0 )
			.setAttribute( "date1", today ).setAttribute( "date2", today ) );
		rows = rows( doc, "//errorMessages/row" );
		// Without paging, rows come newest first, so the last row is alarm a.
		String firstId = rows.get( rows.size() - 1 ).getAttribute( "id" );
		doc = server.action( new Request().setModule( "service" ).setAction( "ErrorLogMsg" ).setModuleId( 0 )
			.setAttribute( "id", firstId ).setAttribute( "date1", today ) );
		assertEquals( "полный текст первой\nвторая строка", XMLUtils.selectText( doc, "//message" ) );
	}

	@Test
	public void queryLogIsFilteredAndShowsContractTitles()
		throws Exception
	{
		server.sql( "INSERT INTO contract (id, title) VALUES (77, 'Д-77')", "INSERT INTO user_module_action (id, module, action) VALUES (10, 'admin', 'MenuAndToolBar')" );
		// Only this first menu request carries contract 77. The second one has no contract, so the
		// contract filter should find one row.
		server.action( new Request().setModule( "admin" ).setAction( "MenuAndToolBar" ).setContractId( 77 ) );
		server.action( new Request().setModule( "admin" ).setAction( "MenuAndToolBar" ) );

		Request find = new Request().setModule( "admin" ).setAction( "FindQueryLog" )
			.setAttribute( "date1", today ).setAttribute( "date2", today ).setAttribute( "contractList", "77" );
		Document doc = server.action( find );
		List<Element> rows = rows( doc, "//table/data/row" );
		assertEquals( 1, rows.size() );
		// Column f4 holds the contract title and f2 the user's name.
		assertEquals( "Д-77", rows.get( 0 ).getAttribute( "f4" ) );
		assertEquals( "Администратор", rows.get( 0 ).getAttribute( "f2" ) );

		// по коду действия: оба запроса меню, постранично
		doc = server.action( new Request().setModule( "admin" ).setAction( "FindQueryLog" )
			.setAttribute( "date1", today ).setAttribute( "date2", today ).setAttribute( "actionList", "10" )
			.setPageIndex( 1 ).setPageSize( 1 ) );
		assertEquals( 1, rows( doc, "//table/data/row" ).size() );
		// allRecord counts both menu requests, while the page of size 1 holds one row.
		assertEquals( "2", XMLUtils.selectElement( doc, "//table" ).getAttribute( "allRecord" ) );

		// другой пользователь - пусто
		doc = server.action( new Request().setModule( "admin" ).setAction( "FindQueryLog" )
			.setAttribute( "date1", today ).setAttribute( "date2", today ).setAttribute( "userId", "2" ) );
		// Neither logged request belongs to user 2.
		assertEquals( 0, rows( doc, "//table/data/row" ).size() );
	}
}
