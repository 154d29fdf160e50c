package ru.seltevo.bgbilling.kernel.task.server;

/**
 * Кэш задач планировщика: после изменения модулей ({@link #reloadTasks}) задачи читаются заново
 * при следующем обращении. Планировщика, читающего задачи, в дереве пока нет.
 */
public class TaskCache
{
	private static final TaskCache INSTANCE = new TaskCache();

	public static TaskCache getInstance()
	{
		return INSTANCE;
	}

	/**
	 * The field is volatile, so a reloadTasks call from one thread is seen by readers in other
	 * threads.
	 */
	private volatile long loadTime;

	public void reloadTasks()
	{
		loadTime = System.currentTimeMillis();
	}

}
