package ru.seltevo.bgbilling.kernel.dynamic.server;

/**
 * Загрузка классов (обработчиков, задач), заданных в настройках полным именем.
 * Классы ищутся загрузчиком классов программы.
 */
public class DynamicClassManager
{
	private static final DynamicClassManager INSTANCE = new DynamicClassManager();

	public static DynamicClassManager getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Класс с именем className; загрузчик - загрузчик потока, а без него - загрузчик программы.
	 */
	public Class<?> loadClass( String className )
		throws ClassNotFoundException
	{
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		// The thread's loader is preferred so that classes visible to the current thread are
		// found. Passing true initializes the class, so its static initializers run on load.
		return Class.forName( className, true, loader != null ? loader : DynamicClassManager.class.getClassLoader() );
	}
}
