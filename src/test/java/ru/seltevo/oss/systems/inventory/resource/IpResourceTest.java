/*
 * Tests the IP resources of inet module 2: categories and their tree, resources with address
 * ranges, and inet service subscriptions to resources. It also covers ipResourceLinkCheck and
 * ipResourceLinkSet. The module row is created before the server starts. Tests share the resource
 * and service ports, add services straight into inet_serv_2 by SQL and compare the text that
 * ipResourceLinkCheck returns. The resource helper stores a range starting today and returns the
 * bean with its new id. expectError asserts that a call throws with a given message fragment.
 */
package ru.seltevo.oss.systems.inventory.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;

import java.net.InetAddress;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

import ru.seltevo.bgbilling.modules.inet.common.service.InetServService;
import ru.seltevo.bgbilling.server.TestServer;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Result;
import ru.seltevo.oss.systems.inventory.resource.common.bean.IpCategory;
import ru.seltevo.oss.systems.inventory.resource.common.bean.IpResource;
import ru.seltevo.oss.systems.inventory.resource.common.bean.IpResourceSubscription;
import ru.seltevo.oss.systems.inventory.resource.common.service.ResourceService;

/**
 * IP-ресурсы модуля inet (2) экрана IpResourcePanel: категории, ресурсы, подписки на них сервисов
 * договоров (inet_serv_2) и проверка/обновление привязок сервисов к ресурсам.
 */
public class IpResourceTest
{
	private static final String DB = "bgb_test_ip";
	private static TestServer server;
	private static ResourceService resources;
	private static InetServService servs;

	@BeforeClass
	public static void start()
		throws Exception
	{
		// экземпляр модуля заводится до запуска: сервисы модулей публикуются при запуске
		server = TestServer.startAfter( DB, "CREATE DATABASE " + DB,
			"CREATE TABLE " + DB + ".module (id INT NOT NULL AUTO_INCREMENT, name VARCHAR(100) NOT NULL, title VARCHAR(255) NOT NULL DEFAULT '', PRIMARY KEY (id))",
			"INSERT INTO " + DB + ".module (id, name, title) VALUES (2, 'inet', 'Интернет')" );
		resources = server.port( ResourceService.class, 2 );
		servs = server.port( InetServService.class, 2 );
	}

	@AfterClass
	public static void stop()
		throws Exception
	{
		server.close();
	}

	@Test
	public void ipResourcesAndServLinks()
		throws Exception
	{
		int net = resources.ipCategoryUpdate( new IpCategory().setTitle( "Сеть" ) );
		int clients = resources.ipCategoryUpdate( new IpCategory().setTitle( "Абоненты" ).setParentId( net ) );
		// The new category is looked up among the root's children by id, since other tests add
		// top-level categories to the same database.
		IpCategory top = resources.ipCategoryTree().getChildren().stream().filter( c -> c.getId() == net ).findFirst().get();
		assertEquals( "Абоненты", top.getChildren().get( 0 ).getTitle() );

		IpResource resource = resource( clients, "10.0.0.0", "10.0.0.255" );
		// The first space-separated word of a resource's text form is its range, written as two
		// dotted addresses joined by a dash.
		assertEquals( "10.0.0.0-10.0.0.255", resources.ipResourceList( Set.of( clients ) ).get( 0 ).toString().split( " " )[0] );

		// Service 1 has the single address that the check message shows as 10.0.0.5. That address
		// lies inside the resource range, but no link exists yet, so the check reports it.
		server.sql( "INSERT INTO inet_serv_2 (id, contractId, title, addressFrom, addressTo) VALUES (1, 1, 'serv1', X'0A000005', X'0A000005')" );
		assertTrue( servs.ipResourceLinkCheck().contains( "Сервис 1 (serv1, 10.0.0.5-10.0.0.5): нет верной привязки к IP-ресурсу " + resource.getId() ) );
		// ipResourceLinkSet creates the missing link, after which the check no longer mentions
		// service 1.
		servs.ipResourceLinkSet();
		assertFalse( servs.ipResourceLinkCheck().contains( "Сервис 1 " ) );

		// та же проба, что у экрана: есть ли подписки
		Result<IpResourceSubscription> result = resources.ipSubscriptionList( resource.getId(), null, null, new Page( 1, 1 ) );
		assertEquals( 1, result.getList().get( 0 ).getSubscriberId() );
		assertEquals( 1, result.getPage().getRecordCount() );

		// сервис без адреса: его привязка - лишняя
		server.sql( "UPDATE inet_serv_2 SET addressFrom=NULL, addressTo=NULL WHERE id=1" );
		// Once the service's addresses are cleared, its remaining link to the resource is reported
		// as a link of a service with no address.
		assertTrue( servs.ipResourceLinkCheck().contains( "Привязка к IP-ресурсу " + resource.getId() + " сервиса 1, у которого нет адреса" ) );
	}

	@Test
	public void onlyEmptyCategoryDeleted()
		throws Exception
	{
		int parent = resources.ipCategoryUpdate( new IpCategory().setTitle( "Родитель" ) );
		int child = resources.ipCategoryUpdate( new IpCategory().setTitle( "Дочерняя" ).setParentId( parent ) );
		IpResource resource = resource( child, "192.168.0.0", "192.168.0.255" );
		// A category holding a child and a category holding a resource both refuse deletion with
		// the same message.
		expectError( "вложенные категории или ресурсы", () -> resources.ipCategoryDelete( parent ) );
		expectError( "вложенные категории или ресурсы", () -> resources.ipCategoryDelete( child ) );

		// Deleting the resource, then the child, then the parent empties the chain. The tree may
		// then have no children list at all, hence the null check.
		resources.ipResourceDelete( resource.getId(), true );
		resources.ipCategoryDelete( child );
		resources.ipCategoryDelete( parent );
		List<IpCategory> top = resources.ipCategoryTree().getChildren();
		assertTrue( top == null || top.stream().noneMatch( c -> c.getId() == parent ) );
		// A title of a single space is refused, so a blank title counts as missing.
		expectError( "Укажите название категории", () -> resources.ipCategoryUpdate( new IpCategory().setTitle( " " ) ) );
	}

	@Test
	public void rangeChecked()
		throws Exception
	{
		// A start above the end, and a mix of an IPv4 and an IPv6 address, are both refused when
		// the resource is saved.
		expectError( "Начало диапазона больше окончания", () -> resource( 1, "10.1.0.10", "10.1.0.1" ) );
		expectError( "одного вида", () -> resource( 1, "10.1.0.1", "fd00::1" ) );
		// адреса сравниваются как числа без знака: 10.1.200.1 больше 10.1.0.1
		resource( 1, "10.1.0.1", "10.1.200.1" );
	}

	@Test
	public void subscriptionsFollowResourceChanges()
		throws Exception
	{
		int category = resources.ipCategoryUpdate( new IpCategory().setTitle( "Офисы" ) );
		IpResource small = resource( category, "172.16.0.0", "172.16.0.255" );
		IpResource large = resource( category, "172.16.0.0", "172.16.1.255" );
		server.sql( "INSERT INTO inet_serv_2 (id, contractId, title, addressFrom, addressTo) VALUES (2, 1, 'serv2', X'AC10000A', X'AC10000A'),"
			+ " (3, 1, 'serv3', X'AC100505', X'AC100505')" );
		servs.ipResourceLinkSet();
		// из ресурсов с адресом сервиса - с наименьшим кодом
		assertEquals( 2, resources.ipSubscriptionList( small.getId(), null, null, new Page() ).getList().get( 0 ).getSubscriberId() );
		assertTrue( servs.ipResourceLinkCheck().contains( "Сервис 3 (serv3, 172.16.5.5-172.16.5.5): адреса не входят ни в один IP-ресурс" ) );

		// диапазон сужен: подписка сервиса, адрес которого вышел из него, удаляется
		small.setAddressFrom( InetAddress.getByName( "172.16.0.128" ).getAddress() );
		resources.ipResourceUpdate( small, true );
		assertEquals( 0, resources.ipSubscriptionList( small.getId(), null, null, new Page() ).getList().size() );
		assertTrue( servs.ipResourceLinkCheck().contains( "Сервис 2 (serv2, 172.16.0.10-172.16.0.10): нет верной привязки к IP-ресурсу " + large.getId() ) );

		// Relinking moves service 2 to large. Deleting large then removes its subscriptions and
		// leaves service 2 in no range.
		servs.ipResourceLinkSet();
		resources.ipResourceDelete( large.getId(), true );
		assertEquals( 0, resources.ipSubscriptionList( large.getId(), null, null, new Page() ).getList().size() );
		assertTrue( servs.ipResourceLinkCheck().contains( "Сервис 2 (serv2, 172.16.0.10-172.16.0.10): адреса не входят ни в один IP-ресурс" ) );
	}

	private static IpResource resource( int categoryId, String from, String to )
		throws Exception
	{
		IpResource resource = new IpResource().setCategoryId( categoryId ).setAddressFrom( InetAddress.getByName( from ).getAddress() )
			.setAddressTo( InetAddress.getByName( to ).getAddress() ).setDateFrom( new Date() );
		// ipResourceUpdate returns the stored id, which is set on the same bean so callers can
		// read, change and delete it.
		return resource.setId( resources.ipResourceUpdate( resource, true ) );
	}

	private static void expectError( String message, ThrowingRunnable call )
	{
		// assertThrows returns the thrown exception and fails the test if the call completes
		// without one.
		String text = assertThrows( Exception.class, call ).getMessage();
		assertTrue( text, text.contains( message ) );
	}
}
