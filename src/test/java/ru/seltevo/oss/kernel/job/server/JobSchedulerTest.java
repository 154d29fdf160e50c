/*
 * Checks that the server's job scheduler picks up a job written straight into the oss_job tables
 * after startup and runs it. The server is started with job.load.period set to 1. The test inserts
 * a reserve, a ReserveJob row whose parameters are in ParameterMap string form, and a trigger for
 * that job. It then polls the reserve until its close date is set.
 */
package ru.seltevo.oss.kernel.job.server;

import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ru.seltevo.bgbilling.kernel.contract.balance.server.dao.ReserveJob;
import ru.seltevo.bgbilling.server.TestServer;
import ru.seltevo.common.ParameterMap.DefaultParameterMap;

/**
 * Задания по расписанию запущенного сервера: хранилище oss_job*, загружаемое планировщиком.
 */
public class JobSchedulerTest
{
	private static TestServer s;

	@BeforeClass
	public static void start()
		throws Exception
	{
		s = TestServer.start( "bgb_test_adm_job", "job.load.period", "1" );
	}

	@AfterClass
	public static void stop()
		throws Exception
	{
		s.close();
	}

	/**
	 * Задание ReserveJob, заведённое в базе после запуска сервера с параметрами в том виде, в каком их
	 * хранит JobStore (ParameterMap.toString), срабатывает по однократному триггеру и закрывает резерв.
	 */
	@Test
	public void reserveJobRuns()
		throws Exception
	{
		try( Connection con = s.connection(); Statement st = con.createStatement() )
		{
			// The reserve is expected to get id 1, since both the job parameter reserveId and the
			// polling query use 1.
			st.executeUpdate( "INSERT INTO contract_reserve (cid, tid, date1, summa) VALUES (1, 1, NOW(), 10)" );
			try( PreparedStatement ps = con.prepareStatement( "INSERT INTO oss_job (className, persistent, concurrent, params) VALUES (?, 1, 0, ?)" ) )
			{
				ps.setString( 1, ReserveJob.class.getName() );
				ps.setString( 2, new DefaultParameterMap( Map.of( "reserveId", "1" ) ).toString() );
				ps.executeUpdate();
			}
			// LAST_INSERT_ID() on this same connection returns the id of the oss_job row just
			// inserted through the prepared statement, so the trigger is attached to that job. The
			// trigger's start is the current time in milliseconds.
			st.executeUpdate( "INSERT INTO oss_job_trigger (job_id, timeFromMillis, timeToMillis, type) VALUES (LAST_INSERT_ID(), UNIX_TIMESTAMP()*1000, 0, 0)" );

			boolean closed = false;
			// Polls at most 100 times with 100 ms sleeps, about ten seconds in all, and stops as
			// soon as dt_close of reserve 1 is set.
			for( int i = 0; i < 100 && !closed; i++ )
			{
				Thread.sleep( 100 );
				try( ResultSet rs = st.executeQuery( "SELECT dt_close IS NOT NULL FROM contract_reserve WHERE id=1" ) )
				{
					closed = rs.next() && rs.getBoolean( 1 );
				}
			}
			assertTrue( closed );
		}
	}
}
