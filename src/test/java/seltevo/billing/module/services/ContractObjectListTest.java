package seltevo.billing.module.services;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.sun.net.httpserver.HttpServer;

import seltevo.billing.module.common.TransferData;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.server.Server;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.XMLUtils;

/**
 * XML-действие contract.object/ContractObjectList, которым панели услуг заполняют список объектов
 * договора: все объекты или только действующие и текущий.
 */
public class ContractObjectListTest
{
	private static final String DB = "bgb_test_services";
	private static final String URL = "jdbc:mariadb://127.0.0.1:3306/" + DB;

	private static Setup setup;
	private static HttpServer server;
	private static URL executer;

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
		executer = new URL( "http://127.0.0.1:" + port + "/executer" );

		try( Connection con = DriverManager.getConnection( URL, "root", "" ); Statement st = con.createStatement() )
		{
			st.executeUpdate( "INSERT INTO object (id, cid, title, date1, date2, pos) VALUES"
				+ " (1, 5, 'Дом', CURDATE() - INTERVAL 10 DAY, NULL, 2),"
				+ " (2, 5, 'Дача', CURDATE() - INTERVAL 10 DAY, CURDATE() - INTERVAL 1 DAY, 1),"
				+ " (3, 6, 'Чужой', NULL, NULL, 0)" );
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

	private static List<String> titles( boolean showAll, String currentObjectId )
		throws Exception
	{
		TransferData transferData = new TransferData( executer );
		transferData.setUser( "admin", "admin" );
		Document doc = transferData.getDocument( new Request().setModule( "contract.object" ).setAction( "ContractObjectList" )
			.setAttribute( "showAll", showAll ).setAttribute( "currentObjectId", currentObjectId ).setContractId( 5 ) );
		assertEquals( "ok", doc.getDocumentElement().getAttribute( "status" ) );
		List<String> result = new ArrayList<>();
		for( Element item : XMLUtils.elements( XMLUtils.selectElement( doc, "/data/list" ).getElementsByTagName( "item" ) ) )
		{
			result.add( item.getAttribute( "title" ) );
		}
		return result;
	}

	@Test
	public void contractObjectList()
		throws Exception
	{
		assertEquals( List.of( "Дача", "Дом" ), titles( true, "0" ) );
		// закрытый объект - только если он текущий
		assertEquals( List.of( "Дом" ), titles( false, "0" ) );
		assertEquals( List.of( "Дача", "Дом" ), titles( false, "2" ) );
	}
}
