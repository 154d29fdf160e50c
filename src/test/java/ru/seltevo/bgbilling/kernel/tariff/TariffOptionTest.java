/*
 * Exercises contract tariff options through the TariffOptionService port of a test server that is
 * started once for the class. start() inserts one tariff plan, and every test shares its generated
 * key, planId. newContract adds a contract and links it to that plan, with both dated a year back.
 * option() saves an option with a single monthly activation mode and finds it again by title. The
 * tests walk an option through activation, refused repeat activation, deactivation, reactivation
 * and deletion, and expect refusals that depend on the mode's delete and reactivation settings.
 * Refusals are recognised by fragments of the error message.
 */
package ru.seltevo.bgbilling.kernel.tariff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.ContractTariffOption;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.ContractTariffOptionData;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.TariffOption;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.TariffOptionActivateMode;
import ru.seltevo.bgbilling.kernel.tariff.option.common.service.TariffOptionService;
import ru.seltevo.bgbilling.server.TestServer;

/**
 * Опции договора через TariffOptionService на запущенном сервере: доступные договору опции,
 * активация, деактивация, повторная активация, удаление и история.
 */
public class TariffOptionTest
{
	private static TestServer server;
	/**
	 * Id of the plan inserted in start(). Options are tied to it, and each new contract gets it as
	 * its tariff.
	 */
	private static int planId;

	@BeforeClass
	public static void start()
		throws Exception
	{
		server = TestServer.start( "bgb_test_tariff_option" );

		try( Connection con = server.connection(); Statement st = con.createStatement() )
		{
			st.executeUpdate( "INSERT INTO tariff_plan ( title ) VALUES ( 'Базовый' )", Statement.RETURN_GENERATED_KEYS );
			// The insert asked for generated keys, so key() can read back the new plan id.
			planId = key( st );
		}
	}

	/**
	 * Договор с тарифным планом planId с прошлого года.
	 */
	private static int newContract( String title )
		throws Exception
	{
		try( Connection con = server.connection(); Statement st = con.createStatement() )
		{
			// The contract and its tariff start a year back, so the plan is already in effect on
			// the current date that the later listing and activation use.
			st.executeUpdate( "INSERT INTO contract ( title, date1 ) VALUES ( '" + title + "', CURDATE() - INTERVAL 1 YEAR )", Statement.RETURN_GENERATED_KEYS );
			int contractId = key( st );
			st.executeUpdate( "INSERT INTO contract_tariff ( cid, tpid, date1 ) VALUES ( " + contractId + ", " + planId + ", CURDATE() - INTERVAL 1 YEAR )" );
			return contractId;
		}
	}

	private static int key( Statement st )
		throws Exception
	{
		// Reads the first generated key of the last update. If that update did not request
		// RETURN_GENERATED_KEYS or inserted no row, rs.next() is false and getInt throws
		// SQLException.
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
		server.close();
	}

	/**
	 * Saves an option for the given plans with one monthly mode, then finds it by title in the
	 * full option list. Titles must therefore be unique in this database, and get() throws
	 * NoSuchElementException if none matches.
	 */
	private static TariffOption option( TariffOptionService ws, String title, Set<Integer> tariffIds, int deleteMode, int reactivationMode )
		throws Exception
	{
		TariffOptionActivateMode mode = new TariffOptionActivateMode();
		mode.setTitle( "месяц" );
		mode.setPeriodMode( 115 ); // месяц, с текущего момента, с точностью до начала
		mode.setPeriodCol( 1 );
		// отключение - в конце месяца действия, до него опцию можно вернуть
		mode.setDeactivationMode( TariffOptionActivateMode.DEACTIVATE_MODE_MONTH );
		// These two settings are what each test varies. The first test allows admin deletion and
		// reactivation, and the second allows admin deletion but no reactivation.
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
		TariffOptionService ws = server.port( TariffOptionService.class );
		int contractId = newContract( "Д-1" );
		TariffOption option = option( ws, "Турбо", Set.of( planId ), TariffOptionActivateMode.DELETE_MODE_ADMIN, TariffOptionActivateMode.REACTIVATE_MODE_ON );
		// This option is tied to a plan id 1000 above the real plan, which is assumed not to
		// exist, so the contract's tariff does not cover it.
		TariffOption other = option( ws, "Чужая", Set.of( planId + 1000 ), TariffOptionActivateMode.DELETE_MODE_OFF, TariffOptionActivateMode.REACTIVATE_MODE_OFF );

		// доступна только опция тарифа договора
		List<TariffOption> available = ws.tariffOptionListAvailable( contractId, null, null, true, false, false );
		assertTrue( available.stream().anyMatch( o -> o.getId() == option.getId() ) );
		assertTrue( available.stream().noneMatch( o -> o.getId() == other.getId() ) );
		// без списка опций веб-кабинет получает все опции на дату
		assertTrue( ws.tariffOptionWebList( contractId, new Date(), null ).stream().anyMatch( o -> o.getId() == option.getId() ) );

		// The option has a single mode, so entry 0 is the monthly mode that option() created.
		int modeId = ws.tariffOptionActivateModeList( option.getId(), null ).get( 0 ).getId();
		// Activation returns the id of the contract option, which deactivation, reactivation and
		// deletion use below. A zero charge sum is passed here, while the refusal loop leaves the
		// sum unset.
		int id = ws.contractTariffOptionActivateWhithSum( new ContractTariffOptionData().setContractId( contractId ).setOptionId( option.getId() )
			.setModeId( modeId ).setChargeSum( BigDecimal.ZERO ) );
		List<ContractTariffOption> active = ws.contractTariffOptionList( contractId, null );
		assertEquals( 1, active.size() );
		// The monthly mode is expected to give the activated option an end time.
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
				// Both refusals are recognised only by the fragment недоступна in the message.
				assertTrue( ex.getMessage(), ex.getMessage().contains( "недоступна" ) );
			}
		}

		ws.contractTariffOptionDeactivate( contractId, id );
		// The contract holds only this one option, so history entry 0 is the one just deactivated.
		ContractTariffOption deactivated = ws.contractTariffOptionHistory( contractId, null, false ).get( 0 );
		assertNotNull( deactivated.getDeactivatedTime() );

		// The option's mode uses REACTIVATE_MODE_ON, so reactivation is allowed. It is expected to
		// clear the deactivation time while keeping the end time of the month.
		ws.contractTariffOptionReactivate( contractId, id );
		ContractTariffOption reactivated = ws.contractTariffOptionHistory( contractId, null, false ).get( 0 );
		assertNull( reactivated.getDeactivatedTime() );
		assertNotNull( reactivated.getTimeTo() );

		// false marks this as a non-customer deletion, which DELETE_MODE_ADMIN permits. The option
		// is expected to vanish from history as well.
		ws.contractTariffOptionDelete( contractId, id, false );
		assertTrue( ws.contractTariffOptionHistory( contractId, null, false ).isEmpty() );
	}

	@Test
	public void customerMayNotDeleteAnAdminOnlyOption()
		throws Exception
	{
		TariffOptionService ws = server.port( TariffOptionService.class );
		// A separate contract keeps this test's activation apart from the first test's contract.
		int contractId = newContract( "Д-2" );
		TariffOption option = option( ws, "Только админ", Set.of( planId ), TariffOptionActivateMode.DELETE_MODE_ADMIN, TariffOptionActivateMode.REACTIVATE_MODE_OFF );
		int modeId = ws.tariffOptionActivateModeList( option.getId(), null ).get( 0 ).getId();
		int id = ws.contractTariffOptionActivateWhithSum( new ContractTariffOptionData().setContractId( contractId ).setOptionId( option.getId() ).setModeId( modeId ) );
		try
		{
			// true marks this as a customer deletion, which DELETE_MODE_ADMIN is expected to
			// refuse with a message containing удаления.
			ws.contractTariffOptionDelete( contractId, id, true );
			fail( "a customer must not delete an admin-only option" );
		}
		catch( BGException ex )
		{
			assertTrue( ex.getMessage(), ex.getMessage().contains( "удаления" ) );
		}
		// With the option deactivated first, the REACTIVATE_MODE_OFF setting is what the next call
		// is expected to fail on, with a message containing повторной.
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
