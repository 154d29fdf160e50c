/*
 * Creates Directory objects for item classes. It finds a DAO class by reflection from the item
 * class name and wraps it in a FactoryDirectory that can cache reads and can refuse writes. A
 * counter is kept per item class name and module id in a static concurrent map. Every directory
 * made for the same pair shares that counter, and a write through an uncached directory increments
 * it. getVersion reads the counter, so callers can tell whether anything changed since they last
 * looked.
 */
package ru.seltevo.bgbilling.kernel.directory.api.server;

import java.sql.Connection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.kernel.directory.api.common.CachedDirectory;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.common.model.Id;

/**
 * Справочники сервера. Справочник элементов &lt;пакет&gt;.common.bean[.&lt;подпакет&gt;].X - это DAO
 * &lt;пакет&gt;.server.dao[.&lt;подпакет&gt;].XDao или &lt;пакет&gt;.server.bean[.&lt;подпакет&gt;].XDao, реализующий
 * {@link Directory}, с конструктором (Connection, int moduleId) или (Connection). Версия справочника
 * (по классу и модулю) растёт с каждым изменением через справочники фабрики.
 */
public class ServerDirectoryFactory
{
	/**
	 * Segment that must occur in the item class name; it is replaced by each DAO package segment
	 * in turn, in array order.
	 */
	private static final String BEAN_PACKAGE = ".common.bean.";
	private static final String[] DAO_PACKAGES = { ".server.dao.", ".server.bean." };

	/**
	 * Keys look like "a.common.bean.X#5"; entries are created on first use and never removed.
	 */
	private static final ConcurrentMap<String, AtomicLong> VERSIONS = new ConcurrentHashMap<>();

	public static long getVersion( Class<? extends Id> clazz, int moduleId )
	{
		// A pair never seen before gets a new counter, so the result is 0.
		return version( clazz, moduleId ).get();
	}

	/**
	 * @param context контекст вызова (может быть null)
	 * @param cache держать элементы в памяти этого справочника
	 */
	public static <K extends Id> Directory<K> newDirectory( ServerContext context, Class<K> clazz, Connection con, int moduleId, boolean cache )
		throws BGException
	{
		return new FactoryDirectory<>( newDao( clazz, con, moduleId ), version( clazz, moduleId ), cache, true );
	}

	/**
	 * Справочник только для чтения.
	 */
	public static <K extends Id> Directory<K> newUnmodifiableDirectory( Class<K> clazz, Connection con, int moduleId, boolean cache )
		throws BGException
	{
		return new FactoryDirectory<>( newDao( clazz, con, moduleId ), version( clazz, moduleId ), cache, false );
	}

	private static AtomicLong version( Class<?> clazz, int moduleId )
	{
		// computeIfAbsent is atomic on ConcurrentHashMap, so concurrent callers get the same
		// AtomicLong for one key.
		return VERSIONS.computeIfAbsent( clazz.getName() + "#" + moduleId, k -> new AtomicLong() );
	}

	@SuppressWarnings( "unchecked" )
	private static <K extends Id> Directory<K> newDao( Class<K> clazz, Connection con, int moduleId )
		throws BGException
	{
		String name = clazz.getName();
		int pos = name.indexOf( BEAN_PACKAGE );
		// pos must be greater than 0, so a name that starts with the segment or lacks it goes
		// straight to the not-found error.
		if( pos > 0 )
		{
			for( String daoPackage : DAO_PACKAGES )
			{
				try
				{
					// For "p.common.bean.sub.X" the first try is "p.server.dao.sub.XDao" and the
					// second is "p.server.bean.sub.XDao".
					Class<?> daoClass = Class.forName( name.substring( 0, pos ) + daoPackage + name.substring( pos + BEAN_PACKAGE.length() ) + "Dao" );
					if( !Directory.class.isAssignableFrom( daoClass ) )
					{
						continue;
					}
					try
					{
						// The (Connection, int) constructor wins; the (Connection) one is tried
						// only when it is absent.
						return (Directory<K>)daoClass.getConstructor( Connection.class, int.class ).newInstance( con, moduleId );
					}
					catch( NoSuchMethodException ex )
					{
						// If this constructor is missing too, the NoSuchMethodException reaches
						// the outer catch and the next package is searched.
						return (Directory<K>)daoClass.getConstructor( Connection.class ).newInstance( con );
					}
				}
				catch( ClassNotFoundException | NoSuchMethodException ex )
				{
					// нет DAO в этом пакете
				}
				catch( ReflectiveOperationException ex )
				{
					// Any other reflective failure, such as a constructor that throws, stops the
					// search instead of trying the next package.
					throw new BGException( "Directory " + name + " is not available", ex );
				}
			}
		}
		throw new BGException( "Directory " + name + " is not found on the server" );
	}

	private static class FactoryDirectory<K extends Id>
		implements Directory<K>
	{
		private final Directory<K> dao;
		private final AtomicLong version;
		private final CachedDirectory<K> cache;
		private final boolean modifiable;

		FactoryDirectory( Directory<K> dao, AtomicLong version, boolean cache, boolean modifiable )
		{
			this.dao = dao;
			this.version = version;
			this.cache = cache ? new CachedDirectory<>( version ) : null;
			this.modifiable = modifiable;
		}

		@Override
		public K getDirectoryItem( int id )
			throws Exception
		{
			return cache != null ? cache.get( dao, id ) : dao.getDirectoryItem( id );
		}

		@Override
		public K getDirectoryItem( String title )
			throws Exception
		{
			if( cache == null )
			{
				return dao.getDirectoryItem( title );
			}
			return cache.get( dao, title );
		}

		@Override
		public List<K> directoryItems()
			throws Exception
		{
			return cache != null ? cache.list( dao ) : dao.directoryItems();
		}

		@Override
		public K updateDirectoryItem( K item )
			throws Exception
		{
			if( !modifiable )
			{
				throw new UnsupportedOperationException();
			}
			// With a cache the write is left to the cache. Without one the counter is bumped only
			// after the DAO call returns, so a failed write leaves the version unchanged.
			if( cache != null )
			{
				cache.update( dao, item );
			}
			else
			{
				dao.updateDirectoryItem( item );
				version.incrementAndGet();
			}
			return item;
		}

		@Override
		public int deleteDirectoryItem( int id )
			throws Exception
		{
			if( !modifiable )
			{
				throw new UnsupportedOperationException();
			}
			if( cache != null )
			{
				return cache.delete( dao, id );
			}
			// Same order as in updateDirectoryItem: the counter moves only after a successful
			// delete, and the DAO's result is returned as is.
			int result = dao.deleteDirectoryItem( id );
			version.incrementAndGet();
			return result;
		}
	}
}
