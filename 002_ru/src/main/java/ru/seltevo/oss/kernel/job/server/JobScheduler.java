package ru.seltevo.oss.kernel.job.server;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Планировщик заданий: исполнитель, на котором срабатывают триггеры заданий и периодическая
 * архивация хранилищ ({@link JobStore}).
 */
public class JobScheduler
{
	final ScheduledExecutorService scheduledExecutorService;

	public JobScheduler( int threadCount )
	{
		// All triggers and load runs share these threadCount threads; a job that runs long keeps
		// one thread busy the whole time.
		this.scheduledExecutorService = Executors.newScheduledThreadPool( threadCount );
	}

	/**
	 * Загружает задания хранилища сейчас и затем каждые periodSeconds секунд: заведённые в базе
	 * позже (другим сервером) и однократные, вошедшие в окно выборки.
	 */
	public void load( JobStore jobStore, long periodSeconds )
	{
		// With a fixed delay, each load starts periodSeconds after the previous one ends, so loads
		// never overlap. An exception thrown out of load stops all later runs.
		scheduledExecutorService.scheduleWithFixedDelay( jobStore::load, 0, periodSeconds, TimeUnit.SECONDS );
	}

	public void shutdown()
	{
		// This interrupts running jobs and drops any triggers still waiting.
		scheduledExecutorService.shutdownNow();
	}
}
