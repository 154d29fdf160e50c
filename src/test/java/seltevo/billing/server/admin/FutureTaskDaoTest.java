/*
 * Starts a server only so that its schema exists, then works with BGFutureTaskDao directly over a
 * pooled connection. Four active contract-status tasks are stored: two for contract 7 at the same
 * past time, one for contract 8 at that time, and one for contract 9 due tomorrow. The test checks
 * that the later task for contract 7 cancels the earlier one, that only active due tasks are
 * picked for running, and that cancelling a task removes it from that list.
 */
package seltevo.billing.server.admin;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.time.LocalDateTime;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ru.seltevo.bgbilling.common.bean.emuns.BGEntityType;
import ru.seltevo.bgbilling.kernel.task.common.bean.BGFutureTask;
import ru.seltevo.bgbilling.kernel.task.common.bean.enums.BGFutureTaskStatus;
import ru.seltevo.bgbilling.kernel.task.common.bean.enums.BGFutureTaskType;
import ru.seltevo.bgbilling.kernel.task.server.bean.BGFutureTaskDao;
import ru.seltevo.bgbilling.server.TestServer;

/**
 * Отложенные задачи (BGFutureTaskDao) на схеме, созданной сервером при запуске: новая задача
 * того же договора на то же время отменяет прежнюю, к выполнению - только активные с наступившим
 * временем.
 */
public class FutureTaskDaoTest
{
	private static TestServer server;

	@BeforeClass
	public static void start()
		throws Exception
	{
		server = TestServer.start( "bgb_test_future_task" );
	}

	@AfterClass
	public static void stop()
		throws Exception
	{
		server.close();
	}

	private static BGFutureTask task( LocalDateTime start, int contractId, String data )
	{
		// Only the start time, the contract and the data vary between tasks. Module 0, the type,
		// the entity type, the ACTIVE status and creator 1 are the same for all of them.
		return new BGFutureTask().setStartTime( start ).setModuleId( 0 ).setType( BGFutureTaskType.CONTRACT_STATUS )
			.setStatus( BGFutureTaskStatus.ACTIVE ).setEntityType( BGEntityType.CONTRACT ).setEntityId( contractId )
			.setData( data ).setCreateTime( LocalDateTime.now() ).setCreateUserId( 1 );
	}

	@Test
	public void sameTaskReplacesOlderAndOnlyDueActiveRun()
		throws Exception
	{
		try( Connection con = server.setup.getDBConnectionFromPool() )
		{
			// Each DAO call takes effect at once, so later reads see earlier writes.
			con.setAutoCommit( true );
			BGFutureTaskDao dao = new BGFutureTaskDao( con );
			// Nanoseconds are dropped and the time is one hour ago. The first two tasks share this
			// exact value, and every task that uses it is already due.
			LocalDateTime past = LocalDateTime.now().withNano( 0 ).minusHours( 1 );

			BGFutureTask first = task( past, 7, "status=1" );
			dao.update( first );
			BGFutureTask second = task( past, 7, "status=2" );
			dao.update( second );
			dao.update( task( past, 8, "status=1" ) );
			dao.update( task( LocalDateTime.now().plusDays( 1 ), 9, "status=1" ) );

			// Storing the second task for contract 7 at the same time turned the first one to
			// CANCEL.
			assertEquals( BGFutureTaskStatus.CANCEL, dao.get( first.getId() ).getStatus() );
			List<BGFutureTask> active = dao.list( 0, BGFutureTaskType.CONTRACT_STATUS, BGEntityType.CONTRACT, 7, BGFutureTaskStatus.ACTIVE );
			assertEquals( 1, active.size() );
			assertEquals( "status=2", active.get( 0 ).getData() );

			List<BGFutureTask> forRun = dao.listForRun();
			// Two tasks are due: the second one for contract 7 and the one for contract 8. The
			// first task is cancelled and contract 9 is not due until tomorrow.
			assertEquals( 2, forRun.size() );

			dao.cancel( BGFutureTaskType.CONTRACT_STATUS, second.getId() );
			// With contract 7's task cancelled, only contract 8's remains.
			assertEquals( 1, dao.listForRun().size() );
		}
	}
}
