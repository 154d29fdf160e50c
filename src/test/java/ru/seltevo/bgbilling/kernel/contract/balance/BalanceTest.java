/*
 * Integration tests for contract balances, run against a server started on its own fresh database.
 * Class setup inserts contracts 1–4, with contract 4 closed after 2020-12-31. It also registers a
 * listener that appends every balance-changed event to a shared list. Most tests get web-service
 * ports from the server, perform operations, and check the results both through the services and
 * by reading contract_balance rows directly. All tests share the database and the event list, so
 * data created by one test stays visible to the others.
 */
package ru.seltevo.bgbilling.kernel.contract.balance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Charge;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ChargeType;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Payment;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentInfo;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentType;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentTypeItem;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Reserve;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ReserveType;
import ru.seltevo.bgbilling.kernel.contract.balance.common.service.ChargeService;
import ru.seltevo.bgbilling.kernel.contract.balance.common.service.PaymentAndChargeService;
import ru.seltevo.bgbilling.kernel.contract.balance.common.service.PaymentService;
import ru.seltevo.bgbilling.kernel.contract.balance.common.service.ReserveService;
import ru.seltevo.bgbilling.kernel.contract.balance.server.event.ContractBalanceChangedEvent;
import ru.seltevo.bgbilling.kernel.contract.limit.common.bean.ContractLimitLog;
import ru.seltevo.bgbilling.kernel.contract.limit.server.bean.ContractLimitLogManager;
import ru.seltevo.bgbilling.kernel.event.EventListener;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.server.TestServer;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.PeriodWithTime;
import ru.seltevo.common.model.SearchResult;
import seltevo.billing.server.contract.bean.ContractBalanceUtils;
import seltevo.billing.server.contract.bean.ContractBalanceUtils.WebBalanceData;

/**
 * Баланс договоров на сервере, запущенном своим кодом запуска на новой БД: расходы и возвраты,
 * приходы, резервы (веб-сервисы), деревья типов для старых клиентов (веб-сервис и XML-действия),
 * баланс для веб-кабинета и журнал лимита.
 */
public class BalanceTest
{
	/**
	 * Shared by every test: started once in start, closed once in stop.
	 */
	private static TestServer server;

	/**
	 * Filled by the listener registered in start and read by the tests. It is only cleared in
	 * charges, so the event indices used there count from that clear.
	 */
	private static final List<ContractBalanceChangedEvent> balanceEvents = Collections.synchronizedList( new ArrayList<>() );

	@BeforeClass
	public static void start()
		throws Exception
	{
		// Each test class starts its server on its own database name, so directories and contracts
		// created here do not meet those of other classes.
		server = TestServer.start( "bgb_test_balance" );

		EventListener<ContractBalanceChangedEvent> listener = ( e, ctx ) -> balanceEvents.add( e );
		// Registered before any data is written, so every balance change made by any test reaches
		// balanceEvents.
		EventProcessor.getInstance().addListener( listener, ContractBalanceChangedEvent.class );

		// Contract 4 has date2 2020-12-31, so a charge dated 2021 falls outside its term;
		// chargeDateRules relies on this for the "не активен" refusal.
		server.sql( "INSERT INTO contract (id, title, date1) VALUES (1, 'Б-1', '2020-01-01'), (2, 'Б-2', '2020-01-01'), (3, 'Б-3', '2020-01-01')",
			"INSERT INTO contract (id, title, date1, date2) VALUES (4, 'Б-закрыт', '2020-01-01', '2020-12-31')" );
	}

	@AfterClass
	public static void stop()
		throws Exception
	{
		server.close();
	}

	/**
	 * Returns the first column of the first row, or null when the query matches nothing; assertSum
	 * then fails on that null through assertNotNull.
	 */
	private static BigDecimal queryDecimal( String query )
		throws Exception
	{
		try( Connection con = server.connection(); Statement st = con.createStatement(); ResultSet rs = st.executeQuery( query ) )
		{
			return rs.next() ? rs.getBigDecimal( 1 ) : null;
		}
	}

	/**
	 * Builds local midnight of the given day in the JVM's default zone; months are 1-based here,
	 * unlike the mm column of contract_balance.
	 */
	private static Date date( int year, int month, int day )
	{
		return Date.from( LocalDate.of( year, month, day ).atStartOfDay( ZoneId.systemDefault() ).toInstant() );
	}

	/**
	 * Uses compareTo rather than equals because BigDecimal.equals also compares scale: "100.50"
	 * and a stored 100.5 differ by equals but compare as 0.
	 */
	private static void assertSum( String expected, BigDecimal actual )
	{
		assertNotNull( actual );
		assertEquals( 0, new BigDecimal( expected ).compareTo( actual ) );
	}

	/**
	 * Like Runnable, but run may throw checked exceptions, so refusal can wrap service calls
	 * declared to throw.
	 */
	private interface Call
	{
		void run()
			throws Exception;
	}

	/**
	 * Returns the BGException message so callers can check a key phrase; any other exception
	 * propagates. If the call succeeds, fail throws AssertionError, so the final return is reached
	 * only to satisfy the compiler.
	 */
	private static String refusal( Call call )
		throws Exception
	{
		try
		{
			call.run();
		}
		catch( BGException ex )
		{
			return ex.getMessage();
		}
		fail( "the call must be refused" );
		return null;
	}

	@Test
	public void charges()
		throws Exception
	{
		ChargeService ws = server.port( ChargeService.class );

		// типы расходов: папка, расход в ней, тип возврата
		int folder = ws.chargeTypeUpdate( new ChargeType( 0, "Услуги", 1, true, 0, false ) );
		int fee = ws.chargeTypeUpdate( new ChargeType( 0, "Подключение", 0, true, folder, false ) );
		int payback = ws.chargeTypeUpdate( new ChargeType( 0, "Возврат", 0, true, 0, true ) );
		int other = ws.chargeTypeUpdate( new ChargeType( 0, "Прочее", 0, true, 0, false ) );
		assertEquals( "Подключение", ws.chargeTypeGet( fee ).getTitle() );

		// With root -1 the returned item is a synthetic root whose children are the top-level
		// types.
		PaymentTypeItem tree = ws.chargeTypeTree( -1, false, false );
		PaymentTypeItem folderItem = tree.getChildren().stream().filter( a -> a.getId() == folder ).findFirst().get();
		assertEquals( List.of( fee ), folderItem.getChildren().stream().map( PaymentTypeItem::getId ).toList() );
		// Moving other under folder gives folder two children, fee and other, which the next
		// assertion counts.
		ws.chargeTypeMove( folder, List.of( other ) );
		assertEquals( 2, ws.chargeTypeTree( -1, false, false ).getChildren().stream().filter( a -> a.getId() == folder ).findFirst().get().getChildren().size() );
		// The third argument true restricts the list to payback types: payback is in it, fee is
		// not.
		List<Integer> paybacks = ws.chargeTypeList( null, null, true ).stream().map( ChargeType::getId ).toList();
		assertTrue( paybacks.contains( payback ) );
		assertFalse( paybacks.contains( fee ) );

		// расход и возврат: в своих списках, в обороте месяца, событие изменения баланса
		balanceEvents.clear();
		int chargeId = ws.chargeUpdate( new Charge().setContractId( 1 ).setTypeId( fee ).setDate( date( 2024, 3, 10 ) ).setSum( new BigDecimal( "100.50" ) ) );
		ws.chargeUpdate( new Charge().setContractId( 1 ).setTypeId( payback ).setDate( date( 2024, 3, 11 ) ).setSum( new BigDecimal( "20" ) ) );
		Period march = new Period( date( 2024, 3, 1 ), date( 2024, 3, 31 ) );
		SearchResult<Charge> list = ws.chargeList( 1, 0, march, 0 );
		assertEquals( List.of( chargeId ), list.getList().stream().map( Charge::getId ).toList() );
		assertSum( "100.50", list.getList().get( 0 ).getSum() );
		assertEquals( 1, ws.paybackList( 1, 0, march, 0 ).getList().size() );
		// The mm column is 0-based, so mm=2 is March. summa4 = 100.50 charge + 20 payback =
		// 120.50: paybacks land in the same column as charges.
		assertSum( "120.50", queryDecimal( "SELECT summa4 FROM contract_balance WHERE cid=1 AND yy=2024 AND mm=2" ) );
		// One event per operation; the first carries the charge sum 100.50.
		assertEquals( 2, balanceEvents.size() );
		assertSum( "100.50", balanceEvents.get( 0 ).getSum() );

		// перенос в другой месяц пересчитывает оба месяца; входящий остаток апреля - исходящий марта
		ws.chargeUpdate( ws.chargeGet( chargeId ).setDate( date( 2024, 4, 2 ) ).setSum( new BigDecimal( "150" ) ) );
		assertSum( "20", queryDecimal( "SELECT summa4 FROM contract_balance WHERE cid=1 AND yy=2024 AND mm=2" ) );
		assertSum( "150", queryDecimal( "SELECT summa4 FROM contract_balance WHERE cid=1 AND yy=2024 AND mm=3" ) );
		assertSum( "-20", queryDecimal( "SELECT summa1 FROM contract_balance WHERE cid=1 AND yy=2024 AND mm=3" ) );
		// The third event carries the difference of the edit: 150 − 100.50 = 49.50.
		assertSum( "49.50", balanceEvents.get( 2 ).getSum() );

		// тип с расходами не удаляется; перенос расхода на другой договор запрещён
		assertTrue( refusal( () -> ws.chargeTypeDelete( fee ) ).contains( "используется" ) );
		assertTrue( refusal( () -> ws.chargeUpdate( ws.chargeGet( chargeId ).setContractId( 2 ) ) ).contains( "договора" ) );

		// удаление: расход пропадает из оборота
		assertEquals( 1, ws.chargeDelete( 1, chargeId ) );
		assertNull( ws.chargeGet( chargeId ) );
		assertSum( "0", queryDecimal( "SELECT summa4 FROM contract_balance WHERE cid=1 AND yy=2024 AND mm=3" ) );
		assertSum( "-150", balanceEvents.get( 3 ).getSum() );
		// The one-argument overload on an id already deleted returns 0 instead of throwing.
		assertEquals( 0, ws.chargeDelete( chargeId ) );
		// Unlike fee, other has no charges, so its type deletes.
		assertEquals( 1, ws.chargeTypeDelete( other ) );
	}

	@Test
	public void chargeDateRules()
		throws Exception
	{
		ChargeService ws = server.port( ChargeService.class );
		int type = ws.chargeTypeUpdate( new ChargeType( 0, "Абонплата", 0, true, 0, false ) );

		// дата позднее текущей и дата вне действия договора
		Date tomorrow = Date.from( LocalDate.now().plusDays( 1 ).atStartOfDay( ZoneId.systemDefault() ).toInstant() );
		assertTrue( refusal( () -> ws.chargeUpdate( new Charge().setContractId( 2 ).setTypeId( type ).setDate( tomorrow ).setSum( BigDecimal.ONE ) ) ).contains( "позднее" ) );
		assertTrue( refusal( () -> ws.chargeUpdate( new Charge().setContractId( 4 ).setTypeId( type ).setDate( date( 2021, 5, 1 ) ).setSum( BigDecimal.ONE ) ) ).contains( "не активен" ) );
		// Type id 0 is refused; only the presence of a message is checked.
		assertNotNull( refusal( () -> ws.chargeUpdate( new Charge().setContractId( 2 ).setTypeId( 0 ).setDate( date( 2021, 5, 1 ) ).setSum( BigDecimal.ONE ) ) ) );

		// закрытый период: ни создать, ни перенести, ни удалить операцию по дату закрытия
		int id = ws.chargeUpdate( new Charge().setContractId( 2 ).setTypeId( type ).setDate( date( 2022, 1, 20 ) ).setSum( BigDecimal.TEN ) );
		// With the closed date set to 31.01.2022: a new charge on Jan 31 is refused, so the date
		// itself is closed. Moving the Jan 20 charge to Feb 1 is refused because its current date
		// is closed. A new charge on Feb 1 is accepted.
		server.setup.set( "close.period.date", "31.01.2022" );
		try
		{
			assertTrue( refusal( () -> ws.chargeUpdate( new Charge().setContractId( 2 ).setTypeId( type ).setDate( date( 2022, 1, 31 ) ).setSum( BigDecimal.ONE ) ) ).contains( "закрытом периоде" ) );
			assertTrue( refusal( () -> ws.chargeUpdate( ws.chargeGet( id ).setDate( date( 2022, 2, 1 ) ) ) ).contains( "закрытом периоде" ) );
			assertTrue( refusal( () -> ws.chargeDelete( id ) ).contains( "закрытом периоде" ) );
			assertTrue( ws.chargeUpdate( new Charge().setContractId( 2 ).setTypeId( type ).setDate( date( 2022, 2, 1 ) ).setSum( BigDecimal.ONE ) ) > 0 );

			// пользователь, которому закрытый период не помеха
			server.setup.set( "close.period.ignore.ActionDeleteContractCharge.users", "1" );
			assertEquals( 1, ws.chargeDelete( id ) );
		}
		finally
		{
			// Reset in finally so a failed assertion cannot leave January 2022 closed for the
			// other tests on this server.
			server.setup.set( "close.period.date", "" );
			server.setup.set( "close.period.ignore.ActionDeleteContractCharge.users", "" );
		}
	}

	@Test
	public void payments()
		throws Exception
	{
		PaymentService ws = server.port( PaymentService.class );

		int cash = ws.paymentTypeUpdate( new PaymentType( 0, "Касса", 0, true, 0 ) );
		// The third argument 1 makes bank the folder that transfer is then moved into.
		int bank = ws.paymentTypeUpdate( new PaymentType( 0, "Банк", 1, true, 0 ) );
		int transfer = ws.paymentTypeUpdate( new PaymentType( 0, "Перевод", 0, true, 0 ) );
		ws.paymentTypeMove( bank, List.of( transfer ) );
		PaymentTypeItem tree = ws.paymentTypeTree( -1, false );
		assertEquals( List.of( transfer ), tree.getChildren().stream().filter( a -> a.getId() == bank ).findFirst().get().getChildren().stream().map( PaymentTypeItem::getId ).toList() );
		assertTrue( ws.paymentTypeTitles().stream().anyMatch( a -> a.getTitle().equals( "Касса" ) ) );

		// один приход, разнесённый по двум договорам
		List<Integer> ids = ws.paymentUpdate( new Payment().setContractId( 3 ).setTypeId( cash ).setDate( date( 2024, 5, 5 ) ).setSum( new BigDecimal( "300" ) ), "3:200, 2:100, 1:0" );
		assertEquals( 2, ids.size() );
		assertEquals( 2, ws.paymentGet( ids.get( 1 ) ).getContractId() );
		assertSum( "200", queryDecimal( "SELECT summa2 FROM contract_balance WHERE cid=3 AND yy=2024 AND mm=4" ) );
		assertSum( "100", queryDecimal( "SELECT summa2 FROM contract_balance WHERE cid=2 AND yy=2024 AND mm=4" ) );
		Period may = new Period( date( 2024, 5, 1 ), date( 2024, 5, 31 ) );
		assertEquals( List.of( ids.get( 0 ) ), ws.paymentList( 3, may, 0 ).getList().stream().map( Payment::getId ).toList() );
		// A split naming contract 99, which does not exist in this database, is refused.
		assertNotNull( refusal( () -> ws.paymentUpdate( new Payment().setContractId( 3 ).setTypeId( cash ).setDate( date( 2024, 5, 5 ) ).setSum( BigDecimal.ONE ), "99:1" ) ) );

		// без разнесения - один приход; правка суммы
		int single = ws.paymentUpdate( new Payment().setContractId( 3 ).setTypeId( transfer ).setDate( date( 2024, 5, 6 ) ).setSum( new BigDecimal( "50" ) ), "" ).get( 0 );
		ws.paymentUpdate( ws.paymentGet( single ).setSum( new BigDecimal( "70" ) ), null );
		// Contract 3's May payments: 200 from the split plus the edited 70 gives 270.
		assertSum( "270", queryDecimal( "SELECT summa2 FROM contract_balance WHERE cid=3 AND yy=2024 AND mm=4" ) );

		// информация прихода; её удаление не трогает типы приходов
		ws.updatePaymentInfo( new PaymentInfo().setPaymentId( single ).setInfo( "чек 15" ) );
		PaymentInfo info = ws.paymentInfoByPaymentId( single );
		assertEquals( "чек 15", info.getInfo() );
		// Only single has info, so asking for two payments returns one entry.
		assertEquals( 1, ws.paymentInfoByPaymentIds( List.of( single, ids.get( 0 ) ) ).size() );
		ws.deletePaymentInfo( info.getId() );
		assertNull( ws.paymentInfoByPaymentId( single ) );
		assertTrue( ws.paymentTypeList( null, null ).stream().map( PaymentType::getId ).toList().containsAll( List.of( cash, bank, transfer ) ) );

		assertTrue( refusal( () -> ws.paymentTypeDelete( cash ) ).contains( "используется" ) );
		assertEquals( 1, ws.paymentDelete( 3, single ) );
		// Deleting the 70 payment leaves 270 − 70 = 200.
		assertSum( "200", queryDecimal( "SELECT summa2 FROM contract_balance WHERE cid=3 AND yy=2024 AND mm=4" ) );
	}

	@Test
	public void reserves()
		throws Exception
	{
		ReserveService ws = server.port( ReserveService.class );
		int type = ws.reserveTypeUpdate( new ReserveType().setTitle( "Под заказ" ).setUsed( true ) );
		int unused = ws.reserveTypeUpdate( new ReserveType().setTitle( "Старый" ) );
		// Only the type created with used true is listed when filtering; without the filter both
		// types appear.
		assertEquals( List.of( type ), ws.reserveTypeList( true ).stream().map( ReserveType::getId ).toList() );
		assertEquals( 2, ws.reserveTypeList( false ).size() );
		assertEquals( "Под заказ", ws.reserveTypeGet( type ).getTitle() );

		Date yesterday = Date.from( LocalDate.now().minusDays( 1 ).atStartOfDay( ZoneId.systemDefault() ).toInstant() );
		int id = ws.updateReserve( new Reserve().setContractId( 2 ).setTypeId( type ).setSum( new BigDecimal( "40" ) ).setPeriod( new PeriodWithTime( yesterday, null ) ) );
		// This reserve ended in 2020, so reserveSum counts only the open-ended 40 from yesterday.
		ws.updateReserve( new Reserve().setContractId( 2 ).setTypeId( type ).setSum( new BigDecimal( "5" ) ).setPeriod( new PeriodWithTime( date( 2020, 1, 1 ), date( 2020, 2, 1 ) ) ) );
		assertSum( "40", ws.reserveSum( 2 ) );
		assertEquals( List.of( id ), ws.reserveList( 2, new Period( yesterday, null ), 0 ).stream().map( Reserve::getId ).toList() );

		// Closing drops the active sum to 0, but the reserve is still listed (period null) with
		// its close date set.
		ws.closeReserve( id );
		assertSum( "0", ws.reserveSum( 2 ) );
		assertNotNull( ws.reserveList( 2, null, 0 ).stream().filter( a -> a.getId() == id ).findFirst().get().getDateClose() );

		assertEquals( 1, ws.reserveTypeDelete( unused ) );
		// A reserve without a type is refused.
		assertNotNull( refusal( () -> ws.updateReserve( new Reserve().setContractId( 2 ).setSum( BigDecimal.ONE ) ) ) );
	}

	@Test
	public void typeTreesForOlderClients()
		throws Exception
	{
		// Rows are written straight to the tables, as older clients' data would be; the second
		// charge row is marked payback=1 afterwards.
		server.sql( "INSERT INTO contract_payment_types (title, type, flag) VALUES ('Старая касса', 0, 1)",
			"INSERT INTO contract_charge_types (title, type, flag) VALUES ('Старый расход', 0, 1), ('Старый возврат', 0, 1)",
			"UPDATE contract_charge_types SET payback=1 WHERE title='Старый возврат'" );

		PaymentAndChargeService ws = server.port( PaymentAndChargeService.class );
		assertTrue( ws.getPaymentTree( 1 ).getChildren().stream().anyMatch( a -> a.getTitle().equals( "Старая касса" ) ) );
		List<String> charges = ws.getChargeTree( 1 ).getChildren().stream().map( PaymentTypeItem::getTitle ).toList();
		// The charge tree for flag 1 holds only "Старый расход"; the payback row is left out.
		assertEquals( List.of( "Старый расход" ), charges );

		// executer runs an XML action by module, action and attribute pairs, and attributes reads
		// one attribute from each node matching the XPath.
		assertTrue( TestServer.attributes( server.executer( "admin", "DirectoryList", "dir", "unedit_contract_payment_types" ), "//item", "title" ).contains( "Старая касса" ) );
		assertEquals( List.of( "Старый расход" ), TestServer.attributes( server.executer( "admin", "DirectoryList", "dir", "unedit_contract_charge_types" ), "//item", "title" ) );
		assertEquals( List.of( "Старый расход" ), TestServer.attributes( server.executer( "admin", "GetChargeTypes", "flag", 1 ), "//el", "title" ) );
	}

	@Test
	public void webBalance()
		throws Exception
	{
		// Contract 11 is a subcontract of 10 (scid=10, sub_list='11'), and contract_account adds a
		// 30 amount for contract 10. Types 100 are given fixed ids so the map lookup below can use
		// them.
		server.sql( "INSERT INTO contract (id, title, date1) VALUES (10, 'Веб', '2020-01-01')",
			"INSERT INTO contract (id, title, date1, scid, sub_mode) VALUES (11, 'Веб-суб', '2020-01-01', 10, 0)",
			"UPDATE contract SET sub_list='11' WHERE id=10",
			"INSERT INTO contract_payment_types (id, title) VALUES (100, 'Веб-касса')",
			"INSERT INTO contract_charge_types (id, title) VALUES (100, 'Веб-расход')",
			"INSERT INTO contract_account (cid, sid, yy, mm, summa) VALUES (10, 0, 2024, 5, 30)" );

		PaymentService payments = server.port( PaymentService.class );
		ChargeService charges = server.port( ChargeService.class );
		payments.paymentUpdate( new Payment().setContractId( 10 ).setTypeId( 100 ).setDate( date( 2024, 5, 20 ) ).setSum( new BigDecimal( "500" ) ), null );
		payments.paymentUpdate( new Payment().setContractId( 11 ).setTypeId( 100 ).setDate( date( 2024, 6, 3 ) ).setSum( new BigDecimal( "50" ) ), null );
		charges.chargeUpdate( new Charge().setContractId( 10 ).setTypeId( 100 ).setDate( date( 2024, 5, 21 ) ).setSum( new BigDecimal( "120" ) ) );

		try( Connection con = server.connection() )
		{
			WebBalanceData data = ContractBalanceUtils.getWebBalanceData( con, 10, 6, 2024 );
			// The expected values fit 500 − 120 = 380 for summa1 and summa1 + summa2 − summa3 −
			// charges for summa5: 380 + 50 − 30 − 120 = 280. summa2 is the 50 paid to subcontract
			// 11.
			assertSum( "380", data.getSumma1() );
			assertSum( "50", data.getSumma2() );
			assertSum( "30", data.getSumma3() );
			// toPlainString compares exact text, so the charge must come back with scale 2.
			assertEquals( List.of( "120.00" ), data.getChargeList().stream().map( a -> a.getSum().toPlainString() ).toList() );
			assertSum( "280", data.getSumma5() );
			assertEquals( "Веб-касса", data.getPaymentTypeMap().get( 100 ).getTitle() );
			assertEquals( 1, data.getAccountList().size() );
		}
	}

	@Test
	public void limitLog()
		throws Exception
	{
		try( Connection con = server.connection() )
		{
			// Works on a plain JDBC connection rather than a service port.
			ContractLimitLogManager manager = new ContractLimitLogManager( con );
			manager.addContractLimitLog( new ContractLimitLog().setContractId( 3 ).setUserId( 1 ).setLimitValue( new BigDecimal( "-500" ) ).setDays( 5 ) );
			manager.addContractLimitLog( new ContractLimitLog().setContractId( 2 ).setUserId( 1 ).setLimitValue( new BigDecimal( "-10" ) ).setComment( "другой" ) );

			// The period spans today only, with the sort key "date:1". The search for contract 3
			// returns just its entry, with a null comment read back as "" and user 1's name
			// resolved.
			SearchResult<ContractLimitLog> result = new SearchResult<>( new Period( new Date(), new Date() ), null, new String[] { "date:1" } );
			manager.searchContractLimitLog( result, 3 );
			assertEquals( 1, result.getList().size() );
			ContractLimitLog log = result.getList().get( 0 );
			assertSum( "-500", log.getLimitValue() );
			assertEquals( 5, log.getDays() );
			assertEquals( "", log.getComment() );
			assertEquals( "Администратор", log.getUserName() );

			manager.deleteContractLimitLog( 3, 1 );
			result = new SearchResult<>();
			// With contract 0 and a default SearchResult the search is not limited to one
			// contract, and only contract 2's entry remains after the delete.
			manager.searchContractLimitLog( result, 0 );
			assertEquals( List.of( 2 ), result.getList().stream().map( ContractLimitLog::getContractId ).toList() );
		}
	}
}
