package ru.seltevo.common.sql;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * Соединение с БД одной единицы работы (запроса, задания): транзакция фиксируется или откатывается
 * тем, кто эту единицу работы ведёт. Код, получивший соединение через {@link #getConnection()},
 * может его закрыть - соединение остаётся открытым до {@link #close()}.
 */
public class ConnectionSet
	implements AutoCloseable
{
	private final Connection connection;
	private final Connection view;

	public ConnectionSet( DataSource dataSource )
		throws SQLException
	{
		this.connection = dataSource.getConnection();
		// Auto-commit is off, so all work through this set is one transaction until commit() or
		// rollback().
		this.connection.setAutoCommit( false );
		this.view = (Connection)Proxy.newProxyInstance( Connection.class.getClassLoader(), new Class<?>[] { Connection.class },
			( proxy, method, args ) -> {
				// Only the no-argument close() is swallowed, so code that closes its borrowed
				// connection does not hand it back to the pool early.
				if( "close".equals( method.getName() ) && method.getParameterCount() == 0 )
				{
					return null;
				}
				try
				{
					return method.invoke( connection, args );
				}
				catch( InvocationTargetException ex )
				{
					// Rethrows the target's own exception so callers see the SQLException, not a
					// reflection wrapper.
					throw ex.getCause();
				}
			} );
	}

	/**
	 * @return соединение единицы работы (без автофиксации)
	 */
	public Connection getConnection()
	{
		return view;
	}

	public void commit()
		throws SQLException
	{
		connection.commit();
	}

	public void rollback()
		throws SQLException
	{
		connection.rollback();
	}

	/**
	 * Возвращает соединение в пул; незафиксированная работа откатывается.
	 */
	@Override
	public void close()
		throws SQLException
	{
		try
		{
			// Rollback on a closed connection would throw, so it is skipped. close still runs in
			// finally even if rollback fails.
			if( !connection.isClosed() )
			{
				connection.rollback();
			}
		}
		finally
		{
			connection.close();
		}
	}
}
