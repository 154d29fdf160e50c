package ru.seltevo.bgbilling.server.util;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Настройки сервера: файл data/data.properties (значение может переопределить одноимённое
 * системное свойство), пулы соединений с БД и настройки модулей.
 */
public class Setup
	extends DefaultServerSetup
{
	/**
	 * Тип СУБД по db.url.
	 */
	public enum DBType
	{
		MYSQL, POSTGRE
	}

	private static volatile Setup setup;

	/**
	 * @return настройки сервера (при первом обращении читаются из data/data.properties)
	 */
	public static Setup getSetup()
	{
		// Double-checked lazy creation. setup is volatile so other threads see a fully built
		// instance.
		if( setup == null )
		{
			synchronized( Setup.class )
			{
				if( setup == null )
				{
					setup = new Setup( "data", "data" );
				}
			}
		}
		return setup;
	}

	/**
	 * Делает setup настройками сервера (их вернёт {@link #getSetup()}).
	 */
	public static void setSetup( Setup setup )
	{
		// Replaces the instance returned to every later getSetup caller. Objects already holding
		// the old one keep it.
		Setup.setup = setup;
	}

	/**
	 * @param dir каталог файла настроек
	 * @param name имя файла настроек (без .properties)
	 */
	public Setup( String dir, String name )
	{
		// For example, "data" and "data" give the bundle name "data.data".
		super( dir + "." + name );
	}

	public DBType dbType()
	{
		// Anything not starting with jdbc:postgresql:, including a missing db.url, counts as
		// MYSQL.
		return get( "db.url", "" ).startsWith( "jdbc:postgresql:" ) ? DBType.POSTGRE : DBType.MYSQL;
	}

	/**
	 * @return настройки модуля moduleId - его действующая конфигурация в БД
	 */
	public ModuleSetup getModuleSetup( int moduleId )
	{
		// The connection is closed as soon as the constructor returns, so ModuleSetup must read
		// everything it needs while being built.
		try( Connection con = getDBConnectionFromPool() )
		{
			return new ModuleSetup( con, moduleId );
		}
		catch( SQLException ex )
		{
			throw new IllegalStateException( ex );
		}
	}

	/**
	 * Объект конфигурации модуля: clazz с конструктором (int moduleId, ModuleSetup, Setup), строится по
	 * действующим настройкам модуля.
	 */
	public <C> C getConfig( int moduleId, Class<C> clazz )
	{
		try
		{
			// A new object on each call, with module settings read from the database again. Any
			// reflective failure, including an exception thrown by the constructor, becomes
			// IllegalStateException.
			return clazz.getConstructor( int.class, ModuleSetup.class, Setup.class ).newInstance( moduleId, getModuleSetup( moduleId ), this );
		}
		catch( ReflectiveOperationException ex )
		{
			throw new IllegalStateException( "Config " + clazz.getName() + " of module " + moduleId, ex );
		}
	}
}
