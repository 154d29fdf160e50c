/*
 * Runs Checker against a freshly built database and reads its report from a local SMTP server.
 * setUp recreates the database and applies the schema, then seeds three contracts with modules,
 * helpdesk flags and balances. It then starts GreenMail on a free port and points Checker at the
 * database and the mail server through system properties. tearDown clears those properties and
 * stops the mail server. The test only constructs Checker, then matches fragments of the single
 * mail it receives, whose findings use tabs and newlines.
 */
package ru.seltevo.bgbilling.server.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import ru.seltevo.bgbilling.server.Schema;
import ru.seltevo.bgbilling.server.TestServer;

/**
 * Checker на новой БД сервера (его настройки - data/data.properties, БД и порт SMTP переопределены
 * системными свойствами): отчёт приходит письмом на локальный SMTP-сервер GreenMail.
 */
public class CheckerTest
{
	/**
	 * This database name is used by no other test, so dropping it leaves the other tests' data
	 * alone.
	 */
	private static final String DB = "bgb_test_tools_checker";
	private static final String URL = "jdbc:mariadb://127.0.0.1:3306/" + DB;

	private GreenMail greenMail;

	@Before
	public void setUp()
		throws Exception
	{
		TestServer.dropDatabase( DB, "CREATE DATABASE " + DB );
		try( Connection con = DriverManager.getConnection( URL, "root", "" ); Statement st = con.createStatement() )
		{
			// Schema.update runs a second time after the module row with id 13 is inserted, and
			// the insert into helpdesk_param_13 below comes after that second pass.
			Schema.update( con );
			st.executeUpdate( "INSERT INTO module (id, name, title) VALUES (13, 'helpdesk', 'HelpDesk')" );
			Schema.update( con );

			// DU-1 в порядке; HU-2 скрыт, без шаблона, не той группы, без модуля 10, без helpdesk и баланса;
			// у HF-3 лишний модуль 10 и отрицательный баланс
			st.executeUpdate( "INSERT INTO contract (id, title, date1, pgid, del, title_pattern_id) VALUES "
				+ "(1, 'DU-1', '2024-01-01', 4, 0, 1), (2, 'HU-2', '2024-01-01', 1, 1, 0), (3, 'HF-3', '2024-01-01', 2, 0, 1)" );
			// Module sets per contract: DU-1 has 6,10,17; HU-2 has 6,17; HF-3 has 3,4,5,6,10,17,
			// which is its expected 3,4,5,6,17 plus 10.
			st.executeUpdate( "INSERT INTO contract_module (cid, mid) VALUES (1, 6), (1, 10), (1, 17), (2, 6), (2, 17), "
				+ "(3, 3), (3, 4), (3, 5), (3, 6), (3, 10), (3, 17)" );
			st.executeUpdate( "INSERT INTO helpdesk_param_13 (cid, name, value) VALUES (1, 'mode.id', 'on'), (3, 'mode.id', 'on')" );
			// Only HF-3 has balance rows, and the report uses its later month, 2025/1.
			st.executeUpdate( "INSERT INTO contract_balance (cid, yy, mm, summa1, summa2, summa3, summa4) VALUES "
				+ "(3, 2024, 12, 100, 0, 0, 0), (3, 2025, 1, 100, 10, 0, 125.5)" );
		}

		// Port 0 lets the system pick a free port, which is read back below for mail.smtp.port.
		greenMail = new GreenMail( new ServerSetup( 0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP ) );
		greenMail.start();
		// These properties are JVM-wide, which is why tearDown clears them so later tests see the
		// defaults.
		System.setProperty( "db.url", URL );
		System.setProperty( "mail.smtp.port", String.valueOf( greenMail.getSmtp().getPort() ) );
	}

	@After
	public void tearDown()
	{
		System.clearProperty( "db.url" );
		System.clearProperty( "mail.smtp.port" );
		greenMail.stop();
	}

	@Test
	public void reportIsMailed()
		throws Exception
	{
		// Constructing Checker is the only call needed for the report to be sent.
		new Checker();

		// Waits up to 5000 ms for one message.
		assertTrue( greenMail.waitForIncomingEmail( 5000, 1 ) );
		MimeMessage message = greenMail.getReceivedMessages()[0];
		assertEquals( "BILLING CHECKER", message.getSubject() );
		assertEquals( "checker@mail.example", message.getAllRecipients()[0].toString() );
		// The report is the first body part. CRLF is turned into LF so the expected fragments can
		// use \n.
		String report = ((String)((MimeMultipart)message.getContent()).getBodyPart( 0 ).getContent()).replace( "\r\n", "\n" );

		// A check with findings ends its header line with a tab, and each finding follows on its
		// own tab-indented, numbered line. A check without findings ends with a tab and OK, as the
		// ^DU line shows.
		assertTrue( report, report.contains( "Проверка флага СКРЫТЫЙ для договоров закрытых на текущую дату...\t\n\t1) HU-2" ) );
		assertTrue( report, report.contains( "(6,10,17) по шаблону договора (^DU)...\tOK" ) );
		assertTrue( report, report.contains( "(6,10,17) по шаблону договора (^HU)...\t\n\t1) HU-2 [не все модули]" ) );
		assertTrue( report, report.contains( "(3,4,5,6,17) по шаблону договора (^HF)...\t\n\t1) HF-3 [лишние модули]" ) );
		assertTrue( report, report.contains( "группы параметров (3) по шаблону договора (^HU)...\t\n\t1) HU-2" ) );
		// DU-1 and HF-3 have mode.id on, so HU-2 is the contract listed; the trailing \n ensures
		// nothing follows its title on that line.
		assertTrue( report, report.contains( "helpdesk (on) по шаблону договора (^[DH])...\t\n\t1) HU-2\n" ) );
		// баланс - последний месяц: 100 + 10 - 0 - 125.5; у открытого HU-2 строки баланса нет
		String balance = report.substring( report.indexOf( "(^H[FU])" ) );
		assertTrue( balance, balance.contains( "HF-3 [-15.5" ) );
		// HU-2 is listed with no amount after its title.
		assertTrue( balance, balance.contains( ") HU-2\n" ) );
		// The total equals HF-3's amount, since HU-2 adds nothing.
		assertTrue( balance, balance.contains( "Итого: -15.5" ) );
	}
}
