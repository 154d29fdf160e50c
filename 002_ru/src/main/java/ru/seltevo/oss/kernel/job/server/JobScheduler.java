package ru.seltevo.oss.kernel.job.server;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Планировщик заданий: исполнитель, на котором срабатывают триггеры заданий и периодическая
 * архивация хранилищ ({@link JobStore}).
 */
public class JobScheduler
{
	final ScheduledExecutorService scheduledExecutorService;

	public JobScheduler( int threadCount )
	{
		this.scheduledExecutorService = Executors.newScheduledThreadPool( threadCount );
	}
}
