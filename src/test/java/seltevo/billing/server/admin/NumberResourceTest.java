/*
 * Drives the number-resource XML actions and NumberResourceService on a running server. It creates
 * two nested categories, adds a range and a single number, marks one number busy with SQL and
 * reserves another through the service, then checks the listings by state, the use history,
 * deletion, moving and the validity period. request returns the reply even when its status is
 * message, so tests use it for steps expected to be refused. ok is used for steps expected to
 * succeed. numbers and id run a fresh NumberResourceList each time they are called.
 */
package seltevo.billing.server.admin;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.kernel.resource.common.service.NumberResourceService;
import ru.seltevo.bgbilling.server.TestServer;
import ru.seltevo.common.XMLUtils;

/**
 * Номерные ресурсы через XML-действия admin/NumberResource* и сервис NumberResourceService
 * на запущенном сервере: категории, добавление диапазона, отбор по состоянию, резерв, история.
 */
public class NumberResourceTest
{
	private static TestServer server;
	private static String today = new SimpleDateFormat( "dd.MM.yyyy" ).format( new Date() );

	@BeforeClass
	public static void start()
		throws Exception
	{
		server = TestServer.start( "bgb_test_number_resource" );
	}

	@AfterClass
	public static void stop()
		throws Exception
	{
		server.close();
	}

	/**
	 * Takes attrs as name/value pairs. An odd count throws ArrayIndexOutOfBoundsException on the
	 * last name.
	 */
	private static Document request( String action, String... attrs )
		throws Exception
	{
		Request request = new Request().setModule( "admin" ).setAction( action );
		for( int i = 0; i < attrs.length; i += 2 )
		{
			request.setAttribute( attrs[i], attrs[i + 1] );
		}
		return server.request( "admin", "admin", request );
	}

	private static Document ok( String action, Object... attrs )
		throws Exception
	{
		return server.executer( "admin", action, attrs );
	}

	/**
	 * Returns the number attribute of each row in reply order, for the given category and state as
	 * of today, with empty range bounds.
	 */
	private static List<String> numbers( String categoryId, String status )
		throws Exception
	{
		return TestServer.attributes( ok( "NumberResourceList", "category_id", categoryId, "status", status, "on_date", today,
			"from_number", "", "to_number", "" ), "//table/data/row", "number" );
	}

	/**
	 * Each call lists the category with status any and returns the matching row's id, or null when
	 * the number is absent.
	 */
	private static String id( String categoryId, String number )
		throws Exception
	{
		for( Element row : XMLUtils.selectElements( ok( "NumberResourceList", "category_id", categoryId, "status", "any" ), "//table/data/row" ) )
		{
			if( number.equals( row.getAttribute( "number" ) ) )
			{
				return row.getAttribute( "id" );
			}
		}
		return null;
	}

	@Test
	public void numbersAreAddedFilteredReservedAndMoved()
		throws Exception
	{
		// An id of 0 creates a new category, and the reply's root element carries the new id.
		// Office is then created under City.
		String city = ok( "NumberResourceCategoryUpdate", "id", "0", "parent_id", "0", "title", "Город" ).getDocumentElement().getAttribute( "id" );
		String other = ok( "NumberResourceCategoryUpdate", "id", "0", "parent_id", city, "title", "Офис" ).getDocumentElement().getAttribute( "id" );
		// The first node below a root node is Office, which shows the nesting.
		Element node = XMLUtils.selectElement( ok( "NumberResourceCategoryTree" ), "//tree/node/node" );
		assertEquals( "Офис", node.getAttribute( "title" ) );

		// диапазон с ведущими нулями и отдельный номер; повтор номера - сообщение
		assertEquals( "4", ok( "NumberResourceAdd", "category_id", city, "date", today, "numbers", "0098-0100, 555" ).getDocumentElement().getAttribute( "count" ) );
		assertEquals( "[555, 0098, 0099, 0100]", numbers( city, "any" ).toString() );
		// Adding 555 again is refused with status message, and the listing is left unchanged.
		assertEquals( "message", request( "NumberResourceAdd", "category_id", city, "date", today, "numbers", "555" ).getDocumentElement().getAttribute( "status" ) );
		// Both range bounds are inclusive here: 0098 and 0099 are returned, but 0100 is not.
		assertEquals( "[0098, 0099]", numbersBetween( city, "0098", "0099" ).toString() );

		// номер 0099 занят договором, 0100 - в резерве через сервис
		server.sql( "INSERT INTO contract (id, title) VALUES (5, 'Д-5')",
			"INSERT INTO number_resource_use (resource_id, cid, date1) VALUES (" + id( city, "0099" ) + ", 5, CURDATE() - INTERVAL 1 DAY)" );
		NumberResourceService ws = server.port( NumberResourceService.class );
		// 86400000 ms is one day, so the reserve runs ten days from now.
		ws.setReserveDate( Integer.parseInt( id( city, "0100" ) ), new Date( System.currentTimeMillis() + 86400000L * 10 ), "для клиента" );

		assertEquals( "[555, 0098]", numbers( city, "free" ).toString() );
		assertEquals( "[0099]", numbers( city, "busy" ).toString() );
		assertEquals( "[0100]", numbers( city, "reserved" ).toString() );
		// free_reserve returns the free numbers 555 and 0098 together with the reserved 0100. The
		// busy 0099 is left out.
		assertEquals( "[555, 0098, 0100]", numbers( city, "free_reserve" ).toString() );
		Element busy = XMLUtils.selectElement( ok( "NumberResourceList", "category_id", city, "status", "busy", "on_date", today ), "//row" );
		assertEquals( "Д-5", busy.getAttribute( "contract" ) );
		assertEquals( "Д-5", XMLUtils.selectElement( ok( "NumberResourceUseHistory", "id", id( city, "0099" ) ), "//row" ).getAttribute( "contract" ) );

		ws.removeReserveDate( Integer.parseInt( id( city, "0100" ) ) );
		assertEquals( "[]", numbers( city, "reserved" ).toString() );

		// занятый номер не удаляется; перенос в другую категорию; непустая категория не удаляется
		assertEquals( "message", request( "NumberResourceDelete", "id", id( city, "0099" ) ).getDocumentElement().getAttribute( "status" ) );
		ok( "NumberResourceDelete", "id", id( city, "555" ) );
		ok( "NumberResourceCategoryChange", "ids", id( city, "0098" ), "category_id", other );
		assertEquals( "[0099, 0100]", numbers( city, "any" ).toString() );
		assertEquals( "[0098]", numbers( other, "any" ).toString() );
		// Office now holds 0098, so deleting it is refused.
		assertEquals( "message", request( "NumberResourceCategoryDelete", "id", other ).getDocumentElement().getAttribute( "status" ) );

		// номер вне периода действия - не свободен
		ok( "NumberResourcePeriodChange", "ids", id( other, "0098" ), "date1", "01.01.2000", "date2", "31.12.2000" );
		assertEquals( "[]", numbers( other, "free" ).toString() );
	}

	/**
	 * Unlike numbers, this sends no on_date and lists every state.
	 */
	private static List<String> numbersBetween( String categoryId, String from, String to )
		throws Exception
	{
		return TestServer.attributes( ok( "NumberResourceList", "category_id", categoryId, "status", "any", "from_number", from, "to_number", to ), "//table/data/row", "number" );
	}
}
