/*
 * Checks that ContractParameterPhoneConvertor moves phone parameters from the old flat tables into
 * the phone tables. The test builds an empty database with the current schema and adds
 * contract_parameter_type_9 and its log, each with five groups of phone, format and comment
 * columns. It fills one parameter row and one log row, then runs the convertor against that
 * database through the db.url property. Afterwards it reads the summary, item and log tables and
 * checks that the old tables were renamed with an _old suffix.
 */
package ru.seltevo.bgbilling.server.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import ru.seltevo.bgbilling.server.Schema;
import ru.seltevo.bgbilling.server.TestServer;

/**
 * Перенос телефонных параметров из таблиц прежней версии (contract_parameter_type_9 и её журнала)
 * в contract_parameter_type_phone* БД сервера.
 */
public class ContractParameterPhoneConvertorTest
{
	private static final String DB = "bgb_test_tools_phone";
	private static final String URL = "jdbc:mariadb://127.0.0.1:3306/" + DB;

	@After
	public void tearDown()
	{
		// db.url is a JVM-wide property, and clearing it keeps later tests off this database.
		System.clearProperty( "db.url" );
	}

	@Test
	public void convert()
		throws Exception
	{
		TestServer.dropDatabase( DB, "CREATE DATABASE " + DB );
		try( Connection con = DriverManager.getConnection( URL, "root", "" ); Statement st = con.createStatement() )
		{
			Schema.update( con );
			// The same five slot groups are used for the parameter table and for its log.
			String phones = "phone1 VARCHAR(11), phone_format1 VARCHAR(2), phone_comm1 VARCHAR(255), phone2 VARCHAR(11), phone_format2 VARCHAR(2), phone_comm2 VARCHAR(255), "
				+ "phone3 VARCHAR(11), phone_format3 VARCHAR(2), phone_comm3 VARCHAR(255), phone4 VARCHAR(11), phone_format4 VARCHAR(2), phone_comm4 VARCHAR(255), "
				+ "phone5 VARCHAR(11), phone_format5 VARCHAR(2), phone_comm5 VARCHAR(255)";
			st.executeUpdate( "CREATE TABLE contract_parameter_type_9 (pid INT NOT NULL, cid INT NOT NULL, value VARCHAR(255) NOT NULL, " + phones + ", PRIMARY KEY (pid, cid))" );
			st.executeUpdate( "CREATE TABLE contract_parameter_type_9_log (pid INT NOT NULL, cid INT NOT NULL, val VARCHAR(255), " + phones + ", dt_change DATETIME NOT NULL, user_id INT NOT NULL)" );
			// Only slots 1 and 3 are filled, so the test can see that empty slots are skipped and
			// slot numbers are kept.
			st.executeUpdate( "INSERT INTO contract_parameter_type_9 (pid, cid, value, phone1, phone_format1, phone_comm1, phone3, phone_format3, phone_comm3) "
				+ "VALUES (4, 7, '+7 (495) 1234567; +7 (916) 7654321', '74951234567', '1', 'дом', '79167654321', '1', 'моб.')" );
			// The comment holds a newline, which the log check below expects to see as a space.
			st.executeUpdate( "INSERT INTO contract_parameter_type_9_log (pid, cid, val, phone1, phone_format1, phone_comm1, dt_change, user_id) "
				+ "VALUES (4, 7, '+7 (495) 1234567', '74951234567', '1', 'дом\nвход со двора', '2024-03-01 10:00:00', 1)" );
		}

		System.setProperty( "db.url", URL );
		// Constructing the convertor performs the whole move; nothing else is called.
		new ContractParameterPhoneConvertor();

		try( Connection con = DriverManager.getConnection( URL, "root", "" ); Statement st = con.createStatement() )
		{
			try( ResultSet rs = st.executeQuery( "SELECT pid, cid, value FROM contract_parameter_type_phone" ) )
			{
				assertTrue( rs.next() );
				// The combined value text is copied unchanged.
				assertEquals( "4 7 +7 (495) 1234567; +7 (916) 7654321", rs.getInt( 1 ) + " " + rs.getInt( 2 ) + " " + rs.getString( 3 ) );
				assertFalse( rs.next() );
			}
			List<String> items = new ArrayList<>();
			try( ResultSet rs = st.executeQuery( "SELECT n, phone, format, comment FROM contract_parameter_type_phone_item WHERE pid=4 AND cid=7 ORDER BY n" ) )
			{
				while( rs.next() )
				{
					items.add( rs.getInt( 1 ) + " " + rs.getString( 2 ) + " " + rs.getString( 3 ) + " " + rs.getString( 4 ) );
				}
			}
			// n is the slot number, so slot 3 stays 3 rather than becoming 2. Slots 2, 4 and 5,
			// whose phone is null, produce no item rows.
			assertEquals( List.of( "1 74951234567 1 дом", "3 79167654321 1 моб." ), items );
			try( ResultSet rs = st.executeQuery( "SELECT val, data, dt_change, user_id FROM contract_parameter_type_phone_log" ) )
			{
				assertTrue( rs.next() );
				assertEquals( "+7 (495) 1234567", rs.getString( 1 ) );
				// Log data has five lines of the form phone.N=phone format comment, one per slot.
				// Empty slots give two spaces, and the newline inside the comment becomes a space
				// so each slot stays on one line.
				assertEquals( "phone.1=74951234567 1 дом вход со двора\nphone.2=  \nphone.3=  \nphone.4=  \nphone.5=  \n", rs.getString( 2 ) );
				// dt_change is carried over unchanged.
				assertEquals( "2024-03-01 10:00:00.0", rs.getTimestamp( 3 ).toString() );
				assertFalse( rs.next() );
			}
			// прежние таблицы переименованы: повторный запуск не очищает перенесённое
			assertFalse( ServerUtils.tableExists( con, "contract_parameter_type_9" ) );
			// The log table is checked only under its new name.
			assertTrue( ServerUtils.tableExists( con, "contract_parameter_type_9_old" ) );
			assertTrue( ServerUtils.tableExists( con, "contract_parameter_type_9_log_old" ) );
		}
	}
}
