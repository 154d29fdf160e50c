package ru.seltevo.bgbilling.kernel.tariff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import jakarta.xml.ws.BindingProvider;
import jakarta.xml.ws.Service;

import java.math.BigDecimal;
import java.net.ServerSocket;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.ContractTariffOption;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.ContractTariffOptionData;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.TariffOption;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.TariffOptionActivateMode;
import ru.seltevo.bgbilling.kernel.tariff.option.common.service.TariffOptionService;
import ru.seltevo.bgbilling.server.Server;
import ru.seltevo.bgbilling.server.util.Setup;

/**
 * Опции договора через TariffOptionService на запущенном сервере: доступные договору опции,
 * активация, деактивация, повторная активация, удаление и история.
 */
public class TariffOptionTest
{
	private static final String DB = "bgb_test_tariff_option";

	private static Setup setup;
	private static HttpServer server;
	private static String base;
	private static int planId;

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
		setup.set( "db.url", "jdbc:mariadb://127.0.0.1:3306/" + DB + "?createDatabaseIfNotExist=true" );
		setup.set( "http.port", String.valueOf( port ) );
		server = Server.start( setup );
		base = "http://127.0.0.1:" + port + "/executer";

		try( Connection con = DriverManager.getConnection( "jdbc:mariadb://127.0.0.1:3306/" + DB, "root", "" ); Statement st = con.createStatement() )
		{
			st.executeUpdate( "INSERT INTO tariff_plan ( title ) VALUES ( 'Базовый' )", Statement.RETURN_GENERATED_KEYS );
			planId = key( st );
		}
	}

	/**
	 * Договор с тарифным планом planId с прошлого года.
	 */
	private static int newContract( String title )
		throws Exception
	{
		try( Connection con = DriverManager.getConnection( "jdbc:mariadb://127.0.0.1:3306/" + DB, "root", "" ); Statement st = con.createStatement() )
		{
			st.executeUpdate( "INSERT INTO contract ( title, date1 ) VALUES ( '" + title + "', CURDATE() - INTERVAL 1 YEAR )", Statement.RETURN_GENERATED_KEYS );
			int contractId = key( st );
			st.executeUpdate( "INSERT INTO contract_tariff ( cid, tpid, date1 ) VALUES ( " + contractId + ", " + planId + ", CURDATE() - INTERVAL 1 YEAR )" );
			return contractId;
		}
	}

	private static int key( Statement st )
		throws Exception
	{
		try( ResultSet rs = st.getGeneratedKeys() )
		{
			rs.next();
			return rs.getInt( 1 );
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

	private static TariffOptionService service()
		throws Exception
	{
		String address = base + "/ru.seltevo.bgbilling.kernel.tariff.option/TariffOptionService";
		Service service = Service.create( new URL( address + "?wsdl" ),
			new QName( "http://service.common.option.tariff.kernel.bgbilling.seltevo.ru/", "TariffOptionService" ) );
		TariffOptionService port = service.getPort( TariffOptionService.class );
		BindingProvider bp = (BindingProvider)port;
		bp.getRequestContext().put( BindingProvider.ENDPOINT_ADDRESS_PROPERTY, address );
		bp.getRequestContext().put( BindingProvider.USERNAME_PROPERTY, "admin" );
		bp.getRequestContext().put( BindingProvider.PASSWORD_PROPERTY, "admin" );
		return port;
	}

	private static TariffOption option( TariffOptionService ws, String title, Set<Integer> tariffIds, int deleteMode, int reactivationMode )
		throws Exception
	{
		TariffOptionActivateMode mode = new TariffOptionActivateMode();
		mode.setTitle( "месяц" );
		mode.setPeriodMode( 115 ); // месяц, с текущего момента, с точностью до начала
		mode.setPeriodCol( 1 );
		// отключение - в конце месяца действия, до него опцию можно вернуть
		mode.setDeactivationMode( TariffOptionActivateMode.DEACTIVATE_MODE_MONTH );
		mode.setDeleteMode( deleteMode );
		mode.setReactivationMode( reactivationMode );
		TariffOption option = new TariffOption().setTitle( title ).setTariffIdSet( tariffIds ).setNoUsed( false )
			.setActivateModeList( List.of( mode ) );
		ws.tariffOptionUpdate( option );
		return ws.tariffOptionList( null, true ).stream().filter( o -> o.getTitle().equals( title ) ).findFirst().get();
	}

	@Test
	public void activateDeactivateReactivateDeleteWithHistory()
		throws Exception
	{
		TariffOptionService ws = service();
		int contractId = newContract( "Д-1" );
		TariffOption option = option( ws, "Турбо", Set.of( planId ), TariffOptionActivateMode.DELETE_MODE_ADMIN, TariffOptionActivateMode.REACTIVATE_MODE_ON );
		TariffOption other = option( ws, "Чужая", Set.of( planId + 1000 ), TariffOptionActivateMode.DELETE_MODE_OFF, TariffOptionActivateMode.REACTIVATE_MODE_OFF );

		// доступна только опция тарифа договора
		List<TariffOption> available = ws.tariffOptionListAvailable( contractId, null, null, true, false, false );
		assertTrue( available.stream().anyMatch( o -> o.getId() == option.getId() ) );
		assertTrue( available.stream().noneMatch( o -> o.getId() == other.getId() ) );

		int modeId = ws.tariffOptionActivateModeList( option.getId(), null ).get( 0 ).getId();
		int id = ws.contractTariffOptionActivateWhithSum( new ContractTariffOptionData().setContractId( contractId ).setOptionId( option.getId() )
			.setModeId( modeId ).setChargeSum( BigDecimal.ZERO ) );
		List<ContractTariffOption> active = ws.contractTariffOptionList( contractId, null );
		assertEquals( 1, active.size() );
		assertNotNull( "на месяц", active.get( 0 ).getTimeTo() );
		// подключённая опция и опция чужого тарифа недоступны для активации
		for( int optionId : new int[] { option.getId(), other.getId() } )
		{
			try
			{
				ws.contractTariffOptionActivateWhithSum( new ContractTariffOptionData().setContractId( contractId ).setOptionId( optionId ).setModeId( modeId ) );
				fail( "option " + optionId + " must be refused" );
			}
			catch( BGException ex )
			{
				assertTrue( ex.getMessage(), ex.getMessage().contains( "недоступна" ) );
			}
		}

		ws.contractTariffOptionDeactivate( contractId, id );
		ContractTariffOption deactivated = ws.contractTariffOptionHistory( contractId, null, false ).get( 0 );
		assertNotNull( deactivated.getDeactivatedTime() );

		ws.contractTariffOptionReactivate( contractId, id );
		ContractTariffOption reactivated = ws.contractTariffOptionHistory( contractId, null, false ).get( 0 );
		assertNull( reactivated.getDeactivatedTime() );
		assertNotNull( reactivated.getTimeTo() );

		ws.contractTariffOptionDelete( contractId, id, false );
		assertTrue( ws.contractTariffOptionHistory( contractId, null, false ).isEmpty() );
	}

	@Test
	public void customerMayNotDeleteAnAdminOnlyOption()
		throws Exception
	{
		TariffOptionService ws = service();
		int contractId = newContract( "Д-2" );
		TariffOption option = option( ws, "Только админ", Set.of( planId ), TariffOptionActivateMode.DELETE_MODE_ADMIN, TariffOptionActivateMode.REACTIVATE_MODE_OFF );
		int modeId = ws.tariffOptionActivateModeList( option.getId(), null ).get( 0 ).getId();
		int id = ws.contractTariffOptionActivateWhithSum( new ContractTariffOptionData().setContractId( contractId ).setOptionId( option.getId() ).setModeId( modeId ) );
		try
		{
			ws.contractTariffOptionDelete( contractId, id, true );
			fail( "a customer must not delete an admin-only option" );
		}
		catch( BGException ex )
		{
			assertTrue( ex.getMessage(), ex.getMessage().contains( "удаления" ) );
		}
		ws.contractTariffOptionDeactivate( contractId, id );
		try
		{
			ws.contractTariffOptionReactivate( contractId, id );
			fail( "reactivation is off in this mode" );
		}
		catch( BGException ex )
		{
			assertTrue( ex.getMessage(), ex.getMessage().contains( "повторной" ) );
		}
	}
}
