package ru.seltevo.oss.kernel.job.server;

import java.util.concurrent.Callable;

import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Preferences;

/**
 * Задание в памяти: класс задания (Callable или Runnable), его флаги и параметры.
 */
public class JobRuntime
{
	final JobScheduler jobScheduler;
	final Long id;

	/**
	 * These fields are volatile so executor threads see what setJob wrote. The fields are written
	 * one by one, not as a single unit.
	 */
	private volatile Class<?> jobClass;
	private volatile boolean persistent;
	private volatile boolean concurrent;
	private volatile ParameterMap params;
	private volatile long version;

	public JobRuntime( JobScheduler jobScheduler, Long id )
	{
		this.jobScheduler = jobScheduler;
		this.id = id;
	}

	/**
	 * Параметры задаются готовым набором или строкой из базы (строки key=value).
	 */
	public void setJob( Class<?> jobClass, boolean persistent, boolean concurrent, ParameterMap params, String paramsString, long version )
	{
		this.jobClass = jobClass;
		this.persistent = persistent;
		this.concurrent = concurrent;
		// Explicit params take priority; paramsString is parsed only when params is null, one
		// key=value per line.
		this.params = params != null ? params : new Preferences( paramsString, "\n" );
		this.version = version;
	}

	public boolean isPersistent()
	{
		return persistent;
	}

	public boolean isConcurrent()
	{
		return concurrent;
	}

	public ParameterMap getParams()
	{
		return params;
	}

	/**
	 * Выполняет задание в текущем потоке (в контексте задания).
	 */
	void execute()
		throws Exception
	{
		// A new instance is made for every run, so nothing carries over between firings. The class
		// needs an accessible no-argument constructor.
		Object job = jobClass.getDeclaredConstructor().newInstance();
		// Anything that is not a Callable is cast to Runnable; a class that is neither fails with
		// ClassCastException.
		if( job instanceof Callable )
		{
			((Callable<?>)job).call();
		}
		else
		{
			((Runnable)job).run();
		}
	}
}
