package ru.seltevo.bgbilling.kernel.admin.errorlog.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import java.sql.Connection;

import ru.seltevo.bgbilling.kernel.base.server.logger.BGLogger;
import ru.seltevo.bgbilling.server.util.Setup;

/**
 * Тревоги сервера: сообщение уходит в журнал ошибок сервера (лог и таблица error_log_YYYYMM, источник - ключ); тревога с тем же ключом - не чаще
 * одного раза за interval миллисекунд (0 - каждый раз).
 */
public class AlarmSender
{
	private static final Map<String, Long> lastSent = new ConcurrentHashMap<>();

	public static void sendAlarm( String key, long interval, String title, String text )
	{
		long now = System.currentTimeMillis();
		Long last = lastSent.get( key );
		// With interval 60000, a second call with the same key 30 seconds after the first is
		// dropped.
		if( last != null && now - last < interval )
		{
			return;
		}
		// The time is recorded before logging and writing, so a failed database write still
		// suppresses repeats for the interval.
		lastSent.put( key, now );
		BGLogger.error( "[" + key + "] " + title + "\n" + text );
		try( Connection con = Setup.getSetup().getDBConnectionFromPool() )
		{
			new ErrorLogDao( con ).add( 0, key, title, text );
			// Commit only when auto-commit is off; with it on, the insert is already committed.
			if( !con.getAutoCommit() )
			{
				con.commit();
			}
		}
		catch( Exception ex )
		{
			BGLogger.error( ex );
		}
	}
}
