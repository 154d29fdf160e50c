/*
 * Builds a database by hand, registers an npay module with id 2, and fills in services, contract
 * services, one contract_module row and one npay_service_object_2 row with sid 0. It then builds a
 * ServiceNormalizer, whose constructor does all the work, and checks the resulting rows of both
 * tables.
 */
package seltevo.billing.server.contract;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import org.junit.Test;

import ru.seltevo.bgbilling.server.Schema;
import ru.seltevo.bgbilling.server.TestServer;

/**
 * ServiceNormalizer на БД сервера с модулем начислений npay: недостающие строки contract_module
 * добавлены, строки npay_service_object_&lt;mid&gt; добавлены или исправлены (sid=0).
 */
public class ServiceNormalizerTest
{
	private static final String DB = "bgb_test_tools_npay";
	private static final String URL = "jdbc:mariadb://127.0.0.1:3306/" + DB;

	@Test
	public void normalize()
		throws Exception
	{
		// Drops the database and creates it again empty, so rows from an earlier run cannot affect
		// the checks.
		TestServer.dropDatabase( DB, "CREATE DATABASE " + DB );
		try( Connection con = DriverManager.getConnection( URL, "root", "" ); Statement st = con.createStatement() )
		{
			Schema.update( con );
			st.executeUpdate( "INSERT INTO module (id, name, title) VALUES (2, 'npay', 'Абонплаты')" );
			// Run again once module 2 is registered. The insert into npay_service_object_2 a few
			// steps later relies on that table existing.
			Schema.update( con );

			// услуги 1, 2 - модуля npay (2), 3 - телефонии (1)
			st.executeUpdate( "INSERT INTO service (id, title, mid) VALUES (1, 'Абонплата', 2), (2, 'Аренда', 2), (3, 'Звонки', 1)" );
			st.executeUpdate( "INSERT INTO contract_service (id, cid, sid, date1, date2, comment, emid, eid) VALUES "
				+ "(1, 10, 1, '2024-01-01', NULL, 'с января', 0, 0), (2, 10, 2, '2024-02-01', '2024-12-31', '', 5, 9), (3, 11, 3, '2024-01-01', NULL, '', 0, 0)" );
			// Contract 10 already has module 2. Contract 11 uses service 3 of module 1 but has no
			// contract_module row.
			st.executeUpdate( "INSERT INTO contract_module (cid, mid) VALUES (10, 2)" );
			// запись услуги 2 есть, но вне системы начислений
			st.executeUpdate( "INSERT INTO npay_service_object_2 (id, cid, sid, col, csid) VALUES (7, 10, 0, 3, 2)" );

			new ServiceNormalizer( con );

			// The row 11 1 was added from contract 11's service 3, and 10 2 was kept.
			assertEquals( List.of( "10 2", "11 1" ), TestServer.rows( st, "SELECT cid, mid FROM contract_module ORDER BY cid, mid" ) );
			// The row for contract service 1 is created with col 1. The existing row for contract
			// service 2 keeps col 3 and gets sid 2, with dates, emid, eid and comment taken from
			// contract_service.
			assertEquals( List.of( "10 1 2024-01-01 null 1 0 0 с января 1", "10 2 2024-02-01 2024-12-31 3 5 9  2" ),
				TestServer.rows( st, "SELECT cid, sid, date1, date2, col, emid, eid, comment, csid FROM npay_service_object_2 ORDER BY csid" ) );
		}
	}
}
