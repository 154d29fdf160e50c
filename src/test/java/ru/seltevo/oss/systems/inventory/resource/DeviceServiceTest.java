/*
 * Tests device inventory for an inet module (id 2) and a voice module (id 3) on a server whose
 * module table is created and filled before startup. Setup then inserts inet and voice device
 * rows, which all tests share along with the inet device and interface ports. The tests cover
 * device type editing and handler class lookup, refusal to delete a type in use, interface
 * subscription and rename rules, and device lookup. They also cover tree building with and without
 * a type filter, and the module menu item. Refusals are checked with expectError, which matches a
 * fragment of the exception message.
 */
package ru.seltevo.oss.systems.inventory.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Date;
import java.util.List;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.dynamic.common.bean.DynamicClass;
import ru.seltevo.bgbilling.kernel.dynamic.common.service.DynamicCodeService;
import ru.seltevo.bgbilling.modules.inet.common.bean.InetDevice;
import ru.seltevo.bgbilling.modules.inet.common.bean.InetDeviceType;
import ru.seltevo.bgbilling.modules.inet.common.service.InetDeviceService;
import ru.seltevo.bgbilling.modules.inet.server.service.InetDeviceServiceImpl;
import ru.seltevo.bgbilling.modules.voice.common.bean.VoiceDevice;
import ru.seltevo.bgbilling.modules.voice.common.service.VoiceDeviceService;
import ru.seltevo.bgbilling.server.TestServer;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceInterface;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceTreeFilter;
import ru.seltevo.oss.systems.inventory.resource.common.service.DeviceInterfaceService;

/**
 * Устройства модулей inet (2) и voice (3): типы устройств экрана типов, классы обработчиков, интерфейсы
 * устройств и подписки на них, устройства для выбора в панели выбранных устройств, пункт меню модуля.
 */
public class DeviceServiceTest
{
	/**
	 * Database name used both to start the server and in the SQL that creates and fills the module
	 * table before the start.
	 */
	private static final String DB = "bgb_test_dev";

	private static TestServer server;
	private static InetDeviceService inet;
	private static DeviceInterfaceService ports;

	@BeforeClass
	public static void start()
		throws Exception
	{
		// сервисы модулей публикуются по таблице module при запуске
		server = TestServer.startAfter( DB, "CREATE DATABASE " + DB,
			"CREATE TABLE " + DB + ".module (id INT NOT NULL AUTO_INCREMENT, name VARCHAR(100) NOT NULL, title VARCHAR(255) NOT NULL DEFAULT '', PRIMARY KEY (id))",
			"INSERT INTO " + DB + ".module (id, name, title) VALUES (2, 'inet', 'Интернет'), (3, 'voice', 'Телефония IP')" );
		// Inet devices 1 and 2 are a parent and child of type 1. Voice device 5 is a root with
		// child 6 of type 2, and 7 is a second root of type 2.
		server.sql( "INSERT INTO inv_device_2 (id, parentId, deviceTypeId, title) VALUES (1, 0, 1, 'Коммутатор 1'), (2, 1, 1, 'Плата 1')",
			"INSERT INTO inv_device_3 (id, parentId, deviceTypeId, title) VALUES (5, 0, 1, 'АТС'), (6, 5, 2, 'Шлюз'), (7, 0, 2, 'Шлюз 2')" );
		// Both ports are bound to module id 2, matching the inv_device_2 rows and the
		// inv_device_type_2 table used later.
		inet = server.port( InetDeviceService.class, 2 );
		ports = server.port( DeviceInterfaceService.class, 2 );
	}

	@AfterClass
	public static void stop()
		throws Exception
	{
		server.close();
	}

	/**
	 * Экран типов устройств: тип сохраняется, виден в списке и открывается на редактирование;
	 * выбор класса обработчика предлагает классы программы.
	 */
	@Test
	public void deviceTypes()
		throws Exception
	{
		InetDeviceType type = new InetDeviceType();
		type.setTitle( "Коммутатор" );
		// The manager class name and the source flag are read back from deviceTypeGet after the
		// type is listed by id and title.
		type.setDeviceManagerClass( "x.Manager" ).setSource( true );
		int id = inet.deviceTypeUpdate( type );
		assertTrue( inet.deviceTypeList().stream().anyMatch( t -> t.getId() == id && t.getTitle().equals( "Коммутатор" ) ) );
		InetDeviceType saved = inet.deviceTypeGet( id );
		assertEquals( "x.Manager", saved.getDeviceManagerClass() );
		assertTrue( saved.isSource() );

		// The dynamic code service lists classes implementing AbstractService, which must include
		// InetDeviceServiceImpl. An unknown class name yields an empty configuration parameter
		// list.
		List<DynamicClass> classes = server.port( DynamicCodeService.class ).getDynamicClassesByInterface( AbstractService.class.getName() );
		assertTrue( classes.stream().anyMatch( c -> c.getClassName().equals( InetDeviceServiceImpl.class.getName() ) ) );
		assertTrue( inet.configParameterList( "no.such.Class" ).isEmpty() );
	}

	/**
	 * Тип, устройства которого есть, не удаляется.
	 */
	@Test
	public void typeWithDevicesIsNotDeleted()
		throws Exception
	{
		// Type 1 is used by inet devices 1 and 2 from the setup, so its deletion must be refused.
		expectError( "существуют зависимые устройства", () -> inet.deviceTypeDelete( 1 ) );
	}

	/**
	 * Интерфейсы устройства: подписка, свободные интерфейсы, отказы резервирования и подписки.
	 */
	@Test
	public void interfacesAndSubscriptions()
		throws Exception
	{
		// Ports 1 and 2 of device 1 get status 1 and port 3 gets status 0. Only port 1 gets a
		// title; the list shows the others by their port numbers.
		ports.devicePortUpdate( new DeviceInterface().setDeviceId( 1 ).setPort( 1 ).setTitle( "ge1" ).setStatus( 1 ), false );
		ports.devicePortUpdate( new DeviceInterface().setDeviceId( 1 ).setPort( 2 ).setStatus( 1 ), false );
		ports.devicePortUpdate( new DeviceInterface().setDeviceId( 1 ).setPort( 3 ).setStatus( 0 ), false );
		assertEquals( List.of( "ge1", "2", "3" ), ports.devicePortList( 1, false ).stream().map( DeviceInterface::getTitle ).toList() );

		Date from = new Date();
		// Subscriber 10 takes port 1 of device 1 from now, with no end date.
		assertTrue( ports.devicePortSubscribe( 10, "Абонент", 1, 1, from, null, true ) );
		assertEquals( 10, ports.devicePortSubscriptionList( 1, 1, null, null, null ).getList().get( 0 ).getSubscriberId() );
		// With port 1 taken and port 3 in status 0, port 2 is the next free interface and the only
		// one listed as free.
		assertEquals( Integer.valueOf( 2 ), ports.nextFreeInterface( 1, from, null ) );
		assertEquals( 1, ports.deviceInterfaceListFree( 1, from, null, null ).size() );

		// A second subscriber is refused on busy port 1 and on port 3 with status 0. Setting port
		// 1 to status 0 while it has a subscriber, and deleting it, are refused too.
		expectError( "используется другими подписчиками", () -> ports.devicePortSubscribe( 11, "Другой", 1, 1, from, null, true ) );
		expectError( "зарезервирован", () -> ports.devicePortSubscribe( 11, "Другой", 1, 3, from, null, false ) );
		expectError( "Вы не можете зарезервировать", () -> ports.devicePortUpdate( new DeviceInterface().setDeviceId( 1 ).setPort( 1 ).setTitle( "ge1" ).setStatus( 0 ), false ) );
		expectError( "есть подписчики", () -> ports.devicePortDelete( 1, 1 ) );

		// переименование интерфейса устройства: только при уникальных интерфейсах типа устройства
		expectError( "Нельзя изменить название", () -> ports.devicePortUpdate( new DeviceInterface().setDeviceId( 1 ).setPort( 2 ).setTitle( "ge2" ).setStatus( 1 ), false ) );
		// Renaming port 2 is refused under device type 1. Device 1 is moved to a new type whose
		// config holds interface.unique=1, and the rename then succeeds.
		server.sql( "INSERT INTO inv_device_type_2 (id, title, config) VALUES (7, 'Уникальные', 'interface.unique=1')", "UPDATE inv_device_2 SET deviceTypeId=7 WHERE id=1" );
		try
		{
			ports.devicePortUpdate( new DeviceInterface().setDeviceId( 1 ).setPort( 2 ).setTitle( "ge2" ).setStatus( 1 ), false );
		}
		finally
		{
			// The finally block puts device 1 back on type 1 even if the rename throws, so tests
			// that rely on that type are not disturbed.
			server.sql( "UPDATE inv_device_2 SET deviceTypeId=1 WHERE id=1" );
		}
		assertEquals( "ge2", ports.devicePort( 1, 2 ).getTitle() );

		// Once subscriber 10 is removed, port 1 has no subscribers and its deletion goes through.
		ports.devicePortUnsubscribe( 10 );
		ports.devicePortDelete( 1, 1 );
		assertFalse( ports.devicePortList( 1, false ).stream().anyMatch( p -> p.getPort() == 1 ) );
	}

	/**
	 * Lets lambdas that throw checked exceptions be passed to expectError.
	 */
	private interface Call
	{
		void call()
			throws Exception;
	}

	/**
	 * Passes only if the call throws an exception whose message contains the fragment. If the call
	 * returns, fail throws an AssertionError, which catching Exception does not take, so the test
	 * reports the missing error.
	 */
	private static void expectError( String message, Call call )
	{
		try
		{
			call.call();
			fail( message );
		}
		catch( Exception ex )
		{
			assertTrue( ex.getMessage(), ex.getMessage().contains( message ) );
		}
	}

	/**
	 * Панель выбранных устройств: устройства по кодам и дерево устройств для выбора, Voice и Inet.
	 */
	@Test
	public void selectedDevices()
		throws Exception
	{
		// The voice port is bound to module 3, matching the inv_device_3 rows.
		VoiceDeviceService voice = server.port( VoiceDeviceService.class, 3 );
		assertEquals( "Шлюз", voice.deviceGet( 6 ).getTitle() );
		VoiceDevice root = voice.deviceRoot( new DeviceTreeFilter() );
		// Without a filter the root holds only devices 5 and 7; device 6 appears as the child of
		// 5.
		assertEquals( List.of( "АТС", "Шлюз 2" ), root.getChildren().stream().map( VoiceDevice::getTitle ).toList() );
		assertEquals( "Шлюз", root.getChildren().get( 0 ).getChildren().get( 0 ).getTitle() );

		InetDevice device = inet.inetDeviceGet( 2 );
		assertEquals( "Плата 1", device.getTitle() );
		assertEquals( 1, device.getParentId() );
	}

	/**
	 * Фильтр дерева по типам: устройство, родитель которого не отобран, - в корне.
	 */
	@Test
	public void treeFilterByType()
		throws Exception
	{
		// Filtering by type 2 keeps devices 6 and 7. Device 6's parent 5 has type 1 and is
		// dropped, so 6 moves to the root beside 7.
		VoiceDevice root = server.port( VoiceDeviceService.class, 3 ).deviceRoot( new DeviceTreeFilter().setDeviceTypeIds( Set.of( 2 ) ) );
		assertEquals( List.of( "Шлюз", "Шлюз 2" ), root.getChildren().stream().map( VoiceDevice::getTitle ).toList() );
	}

	/**
	 * Пункт меню экрана модуля (moduleId="*") приходит клиенту для каждого модуля inet с его кодом.
	 */
	@Test
	public void moduleMenuItem()
		throws Exception
	{
		// The admin MenuAndToolBar action returns an XML document. The item for
		// InetDeviceTypePanel must carry moduleId "2", the id of the only inet module.
		Document doc = server.action( new Request().setModule( "admin" ).setAction( "MenuAndToolBar" ) );
		assertEquals( "2", XMLUtils.selectElement( doc, "//item[@class='ru.seltevo.bgbilling.modules.inet.client.InetDeviceTypePanel']" ).getAttribute( "moduleId" ) );
	}
}
