package ru.seltevo.oss.kernel.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import jakarta.xml.ws.BindingProvider;
import jakarta.xml.ws.Service;

import java.net.ServerSocket;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import javax.xml.namespace.QName;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import ru.seltevo.bgbilling.server.Server;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpec;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpecAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpecAttrListItem;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;
import ru.seltevo.oss.kernel.entity.common.service.EntityService;

/**
 * Спецификации сущностей, их атрибуты и значения атрибутов-списков через веб-сервис EntityService
 * запущенного сервера; атрибут, привязанный к спецификации, не удаляется.
 */
public class EntityServiceTest
{
	private static final String DB = "bgb_test_entity";
	private static final String URL = "jdbc:mariadb://127.0.0.1:3306/" + DB;

	private static Setup setup;
	private static HttpServer server;
	private static EntityService ws;

	@BeforeClass
	public static void start()
		throws Exception
	{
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
		setup.set( "db.url", URL + "?createDatabaseIfNotExist=true" );
		setup.set( "http.port", String.valueOf( port ) );
		server = Server.start( setup );

		String address = "http://127.0.0.1:" + port + "/executer/ru.seltevo.oss.kernel.entity/EntityService";
		Service service = Service.create( new URL( address + "?wsdl" ),
			new QName( "http://service.common.entity.kernel.oss.seltevo.ru/", "EntityService" ) );
		ws = service.getPort( EntityService.class );
		BindingProvider bp = (BindingProvider)ws;
		bp.getRequestContext().put( BindingProvider.ENDPOINT_ADDRESS_PROPERTY, address );
		bp.getRequestContext().put( BindingProvider.USERNAME_PROPERTY, "admin" );
		bp.getRequestContext().put( BindingProvider.PASSWORD_PROPERTY, "admin" );
	}

	@AfterClass
	public static void stop()
		throws Exception
	{
		if( server != null )
		{
			server.stop( 0 );
		}
		setup.close();
	}

	@Test
	public void specAttributesAndListItems()
		throws Exception
	{
		int text = ws.entitySpecAttrUpdate( new EntitySpecAttr().setTitle( "Название" ).setType( EntitySpecAttrType.TEXT.getCode() ) );
		int list = ws.entitySpecAttrUpdate( new EntitySpecAttr().setTitle( "Цвет" ).setType( EntitySpecAttrType.LIST.getCode() ) );
		assertEquals( 1, ws.entitySpecAttrListByType( EntitySpecAttrType.LIST.getCode() ).size() );

		EntitySpec spec = new EntitySpec( "Склад" ).setAttributeList( List.of( ws.entitySpecAttrGet( text ) ) );
		int specId = ws.entitySpecUpdate( spec );
		EntitySpec saved = ws.entitySpecGet( specId );
		assertEquals( "Склад", saved.getTitle() );
		assertEquals( 1, saved.getAttributeList().size() );
		assertEquals( text, saved.getAttributeList().get( 0 ).getId() );

		// атрибут, привязанный к спецификации, не удаляется; непривязанный - удаляется
		try
		{
			ws.entitySpecAttrDelete( text );
			fail();
		}
		catch( Exception ex )
		{
			assertTrue( ex.getMessage(), ex.getMessage().contains( "привязан" ) );
		}

		int red = ws.entitySpecAttrListItemUpdate( list, new EntitySpecAttrListItem( 0, list, "красный" ) );
		ws.entitySpecAttrListItemUpdate( list, new EntitySpecAttrListItem( 0, list, "синий" ) );
		assertEquals( 2, ws.entitySpecAttrListItemList( list ).size() );
		ws.entitySpecAttrListItemDelete( list, red );
		List<EntitySpecAttrListItem> items = ws.entitySpecAttrListItemList( list );
		assertEquals( 1, items.size() );
		assertEquals( "синий", items.get( 0 ).getTitle() );

		ws.entitySpecAttrDelete( list );
		assertEquals( 1, ws.entitySpecAttrList().size() );
	}
}
