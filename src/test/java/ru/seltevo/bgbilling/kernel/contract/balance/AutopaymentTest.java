/*
 * Checks contract autopayment through the port of module 2, with its settings and payment system
 * coming from a stub module. The database and the module table are created before the server
 * starts; contract 1 is then added and used by every call. Module settings are replaced between
 * steps through moduleConfig, and refused modes are read through refusal. The second test checks
 * payment sum limits directly against the module setup.
 */
package ru.seltevo.bgbilling.kernel.contract.balance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.common.bean.TransactionUtils;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.Autopayment;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.AutopaymentMode;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.ContractAutopayment;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.ContractAutopaymentMode;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.ContractAutopaymentMode.ContractAutopaymentModeAuto;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.ContractAutopaymentMode.ContractAutopaymentModePeriodic;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.service.ContractAutopaymentService;
import ru.seltevo.bgbilling.modules.autopaytest.server.bean.AutopaymentManager;
import ru.seltevo.bgbilling.modules.autopaytest.server.bean.enums.ModuleSetupKeys;
import ru.seltevo.bgbilling.server.TestServer;
import ru.seltevo.common.model.SearchResult;

/**
 * Автоплатежи договора на сервере, запущенном своим кодом запуска на новой БД с модулем платёжной
 * системы autopaytest (модуль 2; его ключи настроек и платёжная система - заглушка в stubs/).
 */
public class AutopaymentTest
{
	/**
	 * The same name is used for the server and for the CREATE statements, so both point at one
	 * database.
	 */
	private static final String DB = "bgb_test_autopayment";

	/**
	 * Shared by both tests in this class.
	 */
	private static TestServer server;

	@BeforeClass
	public static void start()
		throws Exception
	{
		// модули создаются до запуска: сервисы модулей публикуются по таблице module
		server = TestServer.startAfter( DB, "CREATE DATABASE " + DB,
			"CREATE TABLE " + DB + ".module (id INT NOT NULL AUTO_INCREMENT, name VARCHAR(100) NOT NULL, title VARCHAR(255) NOT NULL DEFAULT '', PRIMARY KEY (id))",
			"INSERT INTO " + DB + ".module (id, name, title) VALUES (1, 'phone', 'Телефония'), (2, 'autopaytest', 'Платежи')" );
		// Contract 1 is the only contract; every port call uses id 1 or the refused id 0.
		server.sql( "INSERT INTO contract (id, title, date1) VALUES (1, 'А-1', '2020-01-01')" );
	}

	@AfterClass
	public static void stop()
		throws Exception
	{
		server.close();
	}

	private static void moduleConfig( String config )
		throws Exception
	{
		// Deletes every settings row of module 2 and inserts one active row, so only the last text
		// applies. The text is placed inside single quotes in the SQL, so it must not contain a
		// single quote itself.
		server.sql( "DELETE FROM config_module WHERE mid=2", "INSERT INTO config_module (mid, title, dt, active, config) VALUES (2, 'тест', NOW(), 1, '" + config + "')" );
	}

	/**
	 * Returns the message of the BGException that a refused mode throws, and fails the test when
	 * the mode is accepted.
	 */
	private static String refusal( ContractAutopaymentService ws, ContractAutopaymentMode mode )
	{
		try
		{
			ws.contractAutopaymentModeCheck( 1, mode );
		}
		catch( BGException ex )
		{
			return ex.getMessage();
		}
		fail( "the mode must be refused" );
		// fail throws AssertionError, so this return only satisfies the compiler.
		return null;
	}

	@Test
	public void autopayment()
		throws Exception
	{
		// The second argument picks the port of module 2.
		ContractAutopaymentService ws = server.port( ContractAutopaymentService.class, 2 );

		// разрешение договору и его история
		assertFalse( ws.isEnabled( 1 ) );
		// setEnabled returns true only when the state changed; repeating the same value returns
		// false.
		assertTrue( ws.setEnabled( 1, true ) );
		assertFalse( ws.setEnabled( 1, true ) );
		assertTrue( ws.isEnabled( 1 ) );
		SearchResult<ContractAutopayment> history = ws.searchContractAutopayment( 1, null, null, null );
		// One history entry after enabling, with user 1 as its source user.
		assertEquals( 1, history.getList().size() );
		assertEquals( 1, history.getList().get( 0 ).getUserFromId() );

		// режимы - по настройкам модуля: пока автоплатёж в модуле выключен, их нет (null приходит пустым списком)
		assertTrue( ws.contractAutopaymentModeList( 1 ).isEmpty() );
		// With autopayment off in the module, even a weekly mode with a sum of 10 is refused.
		assertTrue( refusal( ws, new ContractAutopaymentModePeriodic( AutopaymentMode.WEEK ).setSum( BigDecimal.TEN ) ).contains( "Невозможно" ) );

		// Turns on autopayment, the weekly mode with a maximum of 1000, and the auto mode; keys
		// are separated by newlines.
		moduleConfig( "autopaytest.autopayment.enable=1\nautopaytest.autopayment.mode.week.enable=1\nautopaytest.autopayment.mode.week.sum.max=1000\nautopaytest.autopayment.mode.auto.enable=1" );
		List<ContractAutopaymentMode> modes = ws.contractAutopaymentModeList( 1 );
		// Modes come back in the order WEEK, AUTO.
		assertEquals( List.of( AutopaymentMode.WEEK, AutopaymentMode.AUTO ), modes.stream().map( ContractAutopaymentMode::getMode ).toList() );
		ContractAutopaymentModePeriodic week = (ContractAutopaymentModePeriodic)modes.get( 0 );
		// compareTo is used because BigDecimal.equals also compares scale.
		assertEquals( 0, new BigDecimal( "1000" ).compareTo( week.getSumMax() ) );

		// проверка режима: суммы в пределах модуля
		ws.contractAutopaymentModeCheck( 1, new ContractAutopaymentModePeriodic( AutopaymentMode.WEEK ).setSum( new BigDecimal( "1000" ) ) );
		// 1000 passes and 1000.01 is refused, so the maximum is inclusive.
		assertTrue( refusal( ws, new ContractAutopaymentModePeriodic( AutopaymentMode.WEEK ).setSum( new BigDecimal( "1000.01" ) ) ).contains( "в пределах" ) );
		// MONTH is not enabled in the settings, so it is refused by type.
		assertTrue( refusal( ws, new ContractAutopaymentModePeriodic( AutopaymentMode.MONTH ).setSum( new BigDecimal( "100" ) ) ).contains( "данного типа" ) );
		ContractAutopaymentModeAuto auto = new ContractAutopaymentModeAuto().setDaySum( new BigDecimal( "3001" ) ).setWeekSum( BigDecimal.ONE ).setMonthSum( BigDecimal.ONE );
		// A day sum of 3001 is refused with a message about the day limit.
		assertTrue( refusal( ws, auto ).contains( "за день" ) );
		// A zero day sum is refused with a request to enter a value.
		assertTrue( refusal( ws, auto.setDaySum( BigDecimal.ZERO ) ).contains( "Укажите" ) );

		// запрет договору отключает режимы
		assertTrue( ws.setEnabled( 1, false ) );
		// Disabling the contract empties the mode list again.
		assertTrue( ws.contractAutopaymentModeList( 1 ).isEmpty() );
		// The newest history entry shows user 1 as the target user.
		assertEquals( 1, ws.searchContractAutopayment( 1, null, null, null ).getList().get( 0 ).getUserToId() );

		// автоплатёж проводит платёжная система модуля
		ws.autopaymentInvoke( 1, new BigDecimal( "250" ) );
		// One autopayment is recorded for contract 1.
		SearchResult<Autopayment> autopayments = ws.autopaymentSearch( 1, null, null, null );
		assertEquals( 1, autopayments.getList().size() );
		// The stub keeps its calls in INVOKED; the first one carries the sum 250.
		assertEquals( 0, new BigDecimal( "250" ).compareTo( AutopaymentManager.INVOKED.get( 0 ).getSum() ) );
		try
		{
			// Contract 0 must be refused.
			ws.autopaymentInvoke( 0, BigDecimal.ONE );
			fail( "contract 0 must be refused" );
		}
		catch( BGException ex )
		{
		}
	}

	/**
	 * Сумма платежа платёжной системы - в пределах настроек модуля (по умолчанию - значения ключей).
	 */
	@Test
	public void paymentSumLimits()
		throws Exception
	{
		// 10 and 15000 both pass, so both limits are inclusive.
		TransactionUtils.checkMinMaxSum( server.setup.getModuleSetup( 2 ), new BigDecimal( "10" ), "autopaytest", ModuleSetupKeys.class );
		TransactionUtils.checkMinMaxSum( server.setup.getModuleSetup( 2 ), new BigDecimal( "15000" ), "autopaytest", ModuleSetupKeys.class );
		// Values just below, just above and zero must each be refused with the same message.
		for( String sum : List.of( "9.99", "15000.01", "0" ) )
		{
			try
			{
				TransactionUtils.checkMinMaxSum( server.setup.getModuleSetup( 2 ), new BigDecimal( sum ), "autopaytest", ModuleSetupKeys.class );
				fail( sum + " must be refused" );
			}
			catch( BGMessageException ex )
			{
				assertEquals( "Некорректно введена сумма!", ex.getMessage() );
			}
		}
	}
}
