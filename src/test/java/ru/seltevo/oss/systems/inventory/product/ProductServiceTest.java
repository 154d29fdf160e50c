package ru.seltevo.oss.systems.inventory.product;

import static org.junit.Assert.assertEquals;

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
import ru.seltevo.oss.systems.inventory.product.common.bean.ProductSpecActivationMode;
import ru.seltevo.oss.systems.inventory.product.common.service.ProductService;

/**
 * Режимы активации продуктов через веб-сервис ProductService запущенного сервера (список, из
 * которого панель режимов спецификации продукта выбирает режим).
 */
public class ProductServiceTest
{
	private static final String DB = "bgb_test_product";
	private static final String URL = "jdbc:mariadb://127.0.0.1:3306/" + DB;

	private static Setup setup;
	private static HttpServer server;
	private static ProductService ws;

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

		String address = "http://127.0.0.1:" + port + "/executer/ru.seltevo.oss.systems.inventory.product/ProductService";
		Service service = Service.create( new URL( address + "?wsdl" ),
			new QName( "http://service.common.product.inventory.systems.oss.seltevo.ru/", "ProductService" ) );
		ws = service.getPort( ProductService.class );
		BindingProvider bp = (BindingProvider)ws;
		bp.getRequestContext().put( BindingProvider.ENDPOINT_ADDRESS_PROPERTY, address );
		bp.getRequestContext().put( BindingProvider.USERNAME_PROPERTY, "admin" );
		bp.getRequestContext().put( BindingProvider.PASSWORD_PROPERTY, "admin" );

		try( Connection con = DriverManager.getConnection( URL, "root", "" ); Statement st = con.createStatement() )
		{
			st.executeUpdate( "INSERT INTO inv_product_spec_activation_mode (title, moduleId, periodMode, periodAmount, deactivationMode, reactivationMode)"
				+ " VALUES ('Месяц', 0, 5, 1, 10, 1), ('Сутки', 3, 3, 1, 0, 0)" );
		}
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
	public void activationModeList()
		throws Exception
	{
		List<ProductSpecActivationMode> list = ws.productSpecActivationModeList();
		assertEquals( 2, list.size() );
		ProductSpecActivationMode month = list.get( 0 );
		assertEquals( "Месяц", month.getTitle() );
		assertEquals( ProductSpecActivationMode.MODE_FIELD_MONTH, month.getPeriodMode() );
		assertEquals( ProductSpecActivationMode.DEACTIVATE_MODE_END_PERIOD, month.getDeactivationMode() );
		assertEquals( 3, list.get( 1 ).getModuleId() );
	}
}
