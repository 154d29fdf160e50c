package ru.seltevo.bgbilling.server.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.commons.dbcp2.BasicDataSource;

import ru.seltevo.common.Preferences;
import ru.seltevo.oss.kernel.job.server.JobScheduler;

/**
 * Настройки сервера (data/data.properties и т.п.) и пулы соединений с БД по ним: основной
 * (db.*), реплики для чтения (db.slave.*) и БД журналов (db.trash.*). Пул реплики и пул БД журналов
 * есть, только если задан их db.*.url; иначе соединения берутся из основного пула.
 */
public class DefaultServerSetup
	extends Preferences
{
	/**
	 * volatile is needed for the double-checked lazy creation in the getters. Without it another
	 * thread could see a pool object that is not fully set up.
	 */
	private volatile BasicDataSource dataSource;
	private volatile BasicDataSource slaveDataSource;
	private volatile BasicDataSource trashDataSource;
	/**
	 * Guarded by the synchronized getJobScheduler. Created on first call only.
	 */
	private JobScheduler jobScheduler;

	/**
	 * @param bundleName имя бандла настроек, например "data.data" - файл data/data.properties
	 */
	public DefaultServerSetup( String bundleName )
	{
		super( bundleName );
	}

	/**
	 * @return основной пул соединений
	 */
	public DataSource getDataSource()
	{
		// Double-checked: the lock is taken only until the pool exists, and at most one pool is
		// created per instance.
		if( dataSource == null )
		{
			synchronized( this )
			{
				if( dataSource == null )
				{
					dataSource = newDataSource( "db." );
				}
			}
		}
		return dataSource;
	}

	/**
	 * @return пул соединений для чтения: реплики, если она задана (db.slave.url), иначе основной
	 */
	public DataSource getSlaveDataSource()
	{
		// db.slave.url is read on every call. While it is not set, every call goes to the main
		// pool.
		if( get( "db.slave.url", null ) == null )
		{
			return getDataSource();
		}
		if( slaveDataSource == null )
		{
			synchronized( this )
			{
				if( slaveDataSource == null )
				{
					slaveDataSource = newDataSource( "db.slave." );
				}
			}
		}
		return slaveDataSource;
	}

	private DataSource getTrashDataSource()
	{
		// null means there is no separate log database, and callers fall back to another pool.
		if( get( "db.trash.url", null ) == null )
		{
			return null;
		}
		if( trashDataSource == null )
		{
			synchronized( this )
			{
				if( trashDataSource == null )
				{
					trashDataSource = newDataSource( "db.trash." );
				}
			}
		}
		return trashDataSource;
	}

	/**
	 * Пул по ключам prefix + driver/url/user/pswd/minIdle/maxIdle/maxActive; не заданные у реплики и БД
	 * журналов драйвер, пользователь, пароль и размеры берутся из db.*.
	 */
	private BasicDataSource newDataSource( String prefix )
	{
		BasicDataSource result = new BasicDataSource();
		// The inner get supplies the db.* value as the default. For example, db.slave.maxActive
		// missing and db.maxActive missing gives 30. The url has no fallback.
		result.setDriverClassName( get( prefix + "driver", get( "db.driver", "org.mariadb.jdbc.Driver" ) ) );
		result.setUrl( get( prefix + "url", null ) );
		result.setUsername( get( prefix + "user", get( "db.user", null ) ) );
		result.setPassword( get( prefix + "pswd", get( "db.pswd", null ) ) );
		result.setMinIdle( getInt( prefix + "minIdle", getInt( "db.minIdle", 1 ) ) );
		result.setMaxIdle( getInt( prefix + "maxIdle", getInt( "db.maxIdle", 8 ) ) );
		result.setMaxTotal( getInt( prefix + "maxActive", getInt( "db.maxActive", 30 ) ) );
		return result;
	}

	/**
	 * @return соединение основного пула; ошибка получения - {@link IllegalStateException}
	 */
	public Connection getDBConnectionFromPool()
	{
		try
		{
			// Wrapped as unchecked so callers need not declare SQLException, unlike the replica
			// method.
			return getDataSource().getConnection();
		}
		catch( SQLException ex )
		{
			throw new IllegalStateException( ex.getMessage(), ex );
		}
	}

	public Connection getDBSlaveConnectionFromPool()
		throws SQLException
	{
		return getSlaveDataSource().getConnection();
	}

	/**
	 * Соединение для таблицы журнала tableName: из БД журналов, если она задана, иначе основное.
	 */
	public Connection getDBTrashOrMasterConnectionFromPool( String tableName )
		throws SQLException
	{
		DataSource trash = getTrashDataSource();
		return trash != null ? trash.getConnection() : getDBConnectionFromPool();
	}

	/**
	 * Соединение для чтения таблицы журнала tableName: из БД журналов, если она задана, иначе реплики.
	 */
	public Connection getDBTrashOrSlaveConnectionFromPool( String tableName )
		throws SQLException
	{
		DataSource trash = getTrashDataSource();
		return trash != null ? trash.getConnection() : getDBSlaveConnectionFromPool();
	}

	/**
	 * Отдельное (не из пула) соединение с основной БД.
	 */
	public Connection getDBConnection()
		throws SQLException
	{
		try
		{
			// Loads the driver class for DriverManager. A missing class is reported as
			// SQLException, so callers handle one exception type.
			Class.forName( get( "db.driver", "org.mariadb.jdbc.Driver" ) );
		}
		catch( ClassNotFoundException ex )
		{
			throw new SQLException( ex );
		}
		return DriverManager.getConnection( get( "db.url", null ), get( "db.user", null ), get( "db.pswd", null ) );
	}

	/**
	 * @return планировщик заданий сервера (job.threads потоков); останавливается в {@link #close()}
	 */
	public synchronized JobScheduler getJobScheduler()
	{
		if( jobScheduler == null )
		{
			jobScheduler = new JobScheduler( getInt( "job.threads", 2 ) );
		}
		return jobScheduler;
	}

	/**
	 * Останавливает планировщик заданий и закрывает пулы соединений.
	 */
	public void close()
		throws SQLException
	{
		if( jobScheduler != null )
		{
			jobScheduler.shutdown();
		}
		// Pools never requested are still null and are skipped. The scheduler is stopped before
		// the pools are closed.
		for( BasicDataSource ds : new BasicDataSource[] { dataSource, slaveDataSource, trashDataSource } )
		{
			if( ds != null )
			{
				ds.close();
			}
		}
	}
}
