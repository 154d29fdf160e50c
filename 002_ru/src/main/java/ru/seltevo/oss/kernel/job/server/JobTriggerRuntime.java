package ru.seltevo.oss.kernel.job.server;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import ru.seltevo.bgbilling.kernel.base.server.logger.BGLogger;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Preferences;
import ru.seltevo.common.Utils;
import ru.seltevo.common.sql.ConnectionSet;
import ru.seltevo.common.worker.ThreadContext;

/**
 * Триггер задания в памяти. Срабатывает на исполнителе планировщика в момент fireTimeNextMillis:
 * в новом контексте задания вызывает {@link JobStore#fire}, который отмечает срабатывание в базе и
 * выполняет задание ({@link #fire(long)}), затем ставится на следующее время.
 * <p>
 * Тип 0 - однократный запуск в timeFromMillis. Тип 1 - по расписанию из data (строки
 * year=, month= (1-12), dayOfMonth=, dayOfWeek= (1 - понедельник ... 7 - воскресенье), hour=,
 * minute=, second=; значение - число или список через запятую, без поля - любое значение, без
 * секунды - 0) от timeFromMillis до timeToMillis (0 - без конца).
 */
public class JobTriggerRuntime
	implements Runnable
{
	/** Через сколько повторить срабатывание, завершившееся ошибкой. */
	private static final long RETRY_DELAY_MILLIS = TimeUnit.MINUTES.toMillis( 1 );

	final JobScheduler jobScheduler;
	final JobStore jobStore;
	final Long id;
	final JobRuntime jobRuntime;

	private long timeFromMillis;
	private long timeToMillis;
	private boolean persistent;
	private short type;
	private ParameterMap data;
	/**
	 * These fields are volatile because the four-argument setTrigger writes them without the lock
	 * while run() reads them on an executor thread.
	 */
	private volatile long fireTimePrevMillis;
	private volatile long fireTimeNextMillis;
	private volatile long fireCount;
	private volatile long version;

	private ScheduledFuture<?> future;
	private boolean cancelled;

	public JobTriggerRuntime( JobScheduler jobScheduler, JobStore jobStore, Long id, JobRuntime jobRuntime )
	{
		this.jobScheduler = jobScheduler;
		this.jobStore = jobStore;
		this.id = id;
		this.jobRuntime = jobRuntime;
	}

	public synchronized void setTrigger( long timeFromMillis, long timeToMillis, boolean persistent, short type, String data, long fireTimePrevMillis, long fireTimeNextMillis, long fireCount, long version )
	{
		this.timeFromMillis = timeFromMillis;
		this.timeToMillis = timeToMillis;
		this.persistent = persistent;
		this.type = type;
		this.data = new Preferences( data, "\n" );
		this.fireTimePrevMillis = fireTimePrevMillis;
		this.fireCount = fireCount;
		this.version = version;
		// A stored next time takes priority. A positive fireCount with no next time means the
		// trigger has finished and is not scheduled again.
		if( fireTimeNextMillis > 0 )
		{
			this.fireTimeNextMillis = fireTimeNextMillis;
		}
		else if( fireCount > 0 )
		{
			// уже сработал и завершён
			this.fireTimeNextMillis = 0;
		}
		else if( type == 0 )
		{
			this.fireTimeNextMillis = timeFromMillis;
		}
		else
		{
			// The search starts from the latest of timeFrom-1, the previous firing and now, so
			// past slots are never replayed. The -1 lets timeFrom itself match: 10:00:00.000
			// becomes 09:59:59.999, and the search starts at 10:00:00.
			long next = nextFireTime( Math.max( Math.max( timeFromMillis - 1, fireTimePrevMillis ), System.currentTimeMillis() ) );
			// Here a next time past timeToMillis is kept for persistent triggers. fire() drops
			// such a time for every trigger.
			this.fireTimeNextMillis = !persistent && timeToMillis > 0 && next > timeToMillis ? 0 : next;
		}
		// With 0 this call only cancels the pending run and schedules nothing.
		schedule( this.fireTimeNextMillis );
	}

	/**
	 * Состояние срабатываний из базы (триггер сработал на другом сервере).
	 */
	public void setTrigger( long fireTimePrevMillis, long fireTimeNextMillis, long fireCount, long version )
	{
		// This only records the state and does not reschedule. The pending run keeps its old time
		// and reads these values when it starts.
		this.fireTimePrevMillis = fireTimePrevMillis;
		this.fireTimeNextMillis = fireTimeNextMillis;
		this.fireCount = fireCount;
		this.version = version;
	}

	public long getFireTimeNextMillis()
	{
		return fireTimeNextMillis;
	}

	public synchronized void cancel()
	{
		// The flag is set first so that a schedule() call made later from run() cannot put the
		// trigger back.
		cancelled = true;
		if( future != null )
		{
			// The argument false lets a firing that is already running finish.
			future.cancel( false );
			future = null;
		}
	}

	private synchronized void schedule( long millis )
	{
		if( future != null )
		{
			future.cancel( false );
			future = null;
		}
		if( !cancelled && millis > 0 )
		{
			// The delay is clamped to 0, so a time already in the past fires at once.
			future = jobScheduler.scheduledExecutorService.schedule( this, Math.max( 0, millis - System.currentTimeMillis() ), TimeUnit.MILLISECONDS );
		}
	}

	@Override
	public void run()
	{
		// A late run fires at the current time instead. If planned for 10:00:00 and started at
		// 10:00:02, millis is 10:00:02 and the next slot is searched from 10:00:03.
		long millis = Math.max( System.currentTimeMillis(), fireTimeNextMillis );
		try( ConnectionSet connectionSet = new ConnectionSet( Setup.getSetup().getDataSource() ) )
		{
			JobContext context = new JobContext( connectionSet, 0, jobRuntime.getParams() );
			// The previous context is restored in finally, so the pool thread does not keep the
			// job context.
			ThreadContext previous = ThreadContext.set( context );
			try
			{
				// fireCount + 1 is the count this firing will have. A result of 0 ends the
				// trigger, because schedule(0) below schedules nothing.
				if( jobStore.fire( context, this, millis, fireCount + 1 ) == 0 )
				{
					fireTimeNextMillis = 0;
				}
			}
			catch( Throwable ex )
			{
				// The rollback happens before the connection set is closed, so the recorded firing
				// is not kept.
				context.rollback();
				throw ex;
			}
			finally
			{
				ThreadContext.set( previous );
			}
		}
		catch( Throwable ex )
		{
			// This also catches Errors. The retry is one minute later, not at the next scheduled
			// slot.
			BGLogger.error( ex );
			// срабатывание откатано: повторяем его позже
			schedule( System.currentTimeMillis() + RETRY_DELAY_MILLIS );
			return;
		}
		// This reads the field after fire() set it, or after it was set to 0 above.
		schedule( fireTimeNextMillis );
	}

	/**
	 * Выполняет задание (из {@link JobStore#fire}, в транзакции срабатывания).
	 * @return время следующего срабатывания или 0, если триггер завершён
	 */
	long fire( long millis )
		throws Exception
	{
		// The job runs before the counters change. If it throws, the previous time, next time and
		// count stay as they were for the retry.
		jobRuntime.execute();
		// A type 0 trigger fires only once.
		long next = type == 0 ? 0 : nextFireTime( millis );
		// timeToMillis 0 means no end, so no bound is applied.
		if( next > 0 && timeToMillis > 0 && next > timeToMillis )
		{
			next = 0;
		}
		fireTimePrevMillis = millis;
		fireTimeNextMillis = next;
		fireCount++;
		return next;
	}

	/**
	 * @return первое время по расписанию позже millis или 0, если его нет
	 */
	private long nextFireTime( long millis )
	{
		// Schedule fields are read in the server's default time zone. atZone moves a local time
		// that falls in a daylight-saving gap forward.
		ZoneId zone = ZoneId.systemDefault();
		// The result is strictly later than millis: 10:00:00.500 becomes 10:00:01.
		LocalDateTime time = LocalDateTime.ofInstant( java.time.Instant.ofEpochMilli( millis ), zone ).truncatedTo( ChronoUnit.SECONDS ).plusSeconds( 1 );
		// The search covers at most 100 years, so a schedule that can never match returns 0
		// instead of looping. An example is month=2 with dayOfMonth=31.
		int maxYear = time.getYear() + 100;
		while( time.getYear() <= maxYear )
		{
			if( !matches( "year", time.getYear(), true ) )
			{
				// Each skip jumps to the start of the next unit, so the smaller fields start again
				// from their lowest values.
				time = time.withDayOfYear( 1 ).truncatedTo( ChronoUnit.DAYS ).plusYears( 1 );
			}
			else if( !matches( "month", time.getMonthValue(), true ) )
			{
				time = time.withDayOfMonth( 1 ).truncatedTo( ChronoUnit.DAYS ).plusMonths( 1 );
			}
			else if( !matches( "dayOfMonth", time.getDayOfMonth(), true ) || !matches( "dayOfWeek", time.getDayOfWeek().getValue(), true ) )
			{
				// Day of month and day of week must both match: dayOfMonth=13 with dayOfWeek=5
				// fires only on a Friday the 13th.
				time = time.truncatedTo( ChronoUnit.DAYS ).plusDays( 1 );
			}
			else if( !matches( "hour", time.getHour(), true ) )
			{
				time = time.truncatedTo( ChronoUnit.HOURS ).plusHours( 1 );
			}
			else if( !matches( "minute", time.getMinute(), true ) )
			{
				time = time.truncatedTo( ChronoUnit.MINUTES ).plusMinutes( 1 );
			}
			else if( !matches( "second", time.getSecond(), false ) )
			{
				// Seconds are stepped one at a time, at most 60 steps per minute.
				time = time.plusSeconds( 1 );
			}
			else
			{
				return time.atZone( zone ).toInstant().toEpochMilli();
			}
		}
		return 0;
	}

	/**
	 * @param anyIfEmpty поле без значения - любое значение (иначе - 0)
	 */
	private boolean matches( String field, int value, boolean anyIfEmpty )
	{
		String values = data.get( field );
		if( Utils.isBlankString( values ) || "*".equals( values.trim() ) )
		{
			// A blank field or "*" matches any value, except for second, which then matches only
			// 0.
			return anyIfEmpty || value == 0;
		}
		for( String v : values.split( "," ) )
		{
			// Entries that Utils.parseInt cannot read fall back to -1, and no field value equals
			// -1.
			if( Utils.parseInt( v.trim(), -1 ) == value )
			{
				return true;
			}
		}
		return false;
	}
}
