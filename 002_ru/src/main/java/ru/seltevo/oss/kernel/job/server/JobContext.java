package ru.seltevo.oss.kernel.job.server;

import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.sql.ConnectionSet;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;

/**
 * Контекст сервера, в котором выполняется задание: соединение срабатывания триггера и параметры
 * задания. Во время выполнения задания он же - контекст потока.
 */
public class JobContext
	extends ServerContext
{
	/**
	 * JobTriggerRuntime passes the JobRuntime's own params here, so the job reads the same map the
	 * runtime holds.
	 */
	private final ParameterMap jobParams;

	public JobContext( ConnectionSet connectionSet, int userId, ParameterMap jobParams )
	{
		// Jobs fired by JobTriggerRuntime run with user id 0.
		super( connectionSet, userId );
		this.jobParams = jobParams;
	}

	/**
	 * @return контекст задания текущего потока или null
	 */
	public static JobContext get()
	{
		return get( JobContext.class );
	}

	public ParameterMap getJobParams()
	{
		return jobParams;
	}
}
