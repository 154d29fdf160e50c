package ru.seltevo.bgbilling.kernel.task.server.bean;

import ru.seltevo.bgbilling.kernel.base.server.logger.BGLogger;
import ru.seltevo.bgbilling.server.util.Setup;

/**
 * Разовая задача сервера: выполняется в своём потоке (run - executeTask), работает с базой
 * через пул соединений setup.
 */
public abstract class RunTask
	implements Runnable
{
	/**
	 * Taken once, when the task object is created.
	 */
	protected Setup setup = Setup.getSetup();

	/** Описание задачи для журнала. */
	public abstract String getDescription();

	public abstract void executeTask();

	@Override
	public void run()
	{
		// Exceptions from executeTask are not caught here. logError tags a log entry with
		// getDescription().
		executeTask();
	}

	protected void logError( Throwable ex )
	{
		BGLogger.error( getDescription(), ex );
	}
}
