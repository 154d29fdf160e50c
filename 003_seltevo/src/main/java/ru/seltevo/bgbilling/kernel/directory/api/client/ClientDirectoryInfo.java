/*
 * Resolves, once per directory bean class, the web service and its get, list, update and delete
 * methods by reflection, and keeps a cache per server URL and module. getDirectory creates or
 * reuses the descriptor in INFO_MAP, asks the linked client for a service port, wraps port and
 * methods in ClientDirectoryService and returns a ClientDirectoryView over it. Nothing in this
 * class removes descriptors, so the reflection runs only on the first use of each class.
 */
package ru.seltevo.bgbilling.kernel.directory.api.client;

import java.beans.Introspector;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.ws.common.WSLinkedClient;
import ru.seltevo.bgbilling.kernel.directory.api.common.CachedDirectory;
import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItem;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.common.model.Id;

/**
 * Описание справочника на клиенте: сервис из аннотации {@link DirectoryItem} типа и его методы
 * по имени типа (для UserInfo - userInfoGet, userInfoList, userInfoUpdate, userInfoDelete).
 * Кеш справочника общий для всех клиентов одного сервера и модуля.
 */
public class ClientDirectoryInfo<K extends Id>
{
	/**
	 * Static and concurrent: one descriptor per bean class for all clients, and computeIfAbsent
	 * builds each one at most once.
	 */
	private static final Map<Class<?>, ClientDirectoryInfo<?>> INFO_MAP = new ConcurrentHashMap<>();

	private final Class<?> serviceClass;
	private final Method methodGet;
	private final Method methodList;
	private final Object[] methodListArgs;
	private final Method methodUpdate;
	private final Method methodDelete;
	/**
	 * Keyed by URL plus module id, such as url#3, so two modules on one server, or one module on
	 * two servers, never share a cache.
	 */
	private final Map<String, CachedDirectory<K>> cacheMap = new ConcurrentHashMap<>();

	private ClientDirectoryInfo( Class<K> clazz )
	{
		DirectoryItem directoryItem = clazz.getAnnotation( DirectoryItem.class );
		if( directoryItem == null )
		{
			// Fails at once: without the annotation there is no service class to look the methods
			// up in.
			throw new IllegalArgumentException( "Annotation DirectoryItem not found: " + clazz.getName() );
		}
		serviceClass = directoryItem.serviceClass();

		String name = Introspector.decapitalize( clazz.getSimpleName() );
		// Get, update and delete must have exactly one parameter; when no method matches, the
		// field stays null.
		methodGet = findMethod( name + "Get", 1 );
		// -1 asks for the list overload with the fewest parameters: given userInfoList() and
		// userInfoList(int), the no-argument one is chosen.
		methodList = findMethod( name + "List", -1 );
		methodUpdate = findMethod( name + "Update", 1 );
		methodDelete = findMethod( name + "Delete", 1 );

		// параметры метода списка (например, код города у списка улиц) не заданы - весь справочник
		methodListArgs = new Object[methodList != null ? methodList.getParameterCount() : 0];
		// Primitive parameters get 0, 0L or false because Method.invoke rejects null for a
		// primitive; reference parameters stay null.
		for( int i = 0; i < methodListArgs.length; i++ )
		{
			Class<?> type = methodList.getParameterTypes()[i];
			if( type == int.class )
				methodListArgs[i] = 0;
			else if( type == long.class )
				methodListArgs[i] = 0L;
			else if( type == boolean.class )
				methodListArgs[i] = false;
		}
	}

	/**
	 * Метод сервиса с именем name; при paramCount -1 - с наименьшим числом параметров.
	 */
	private Method findMethod( String name, int paramCount )
	{
		Method result = null;
		for( Method method : serviceClass.getMethods() )
		{
			// With a negative paramCount a method replaces the current pick only if it has fewer
			// parameters, so the first of equally short overloads in getMethods order is kept;
			// otherwise the count must match exactly and the last match found wins.
			if( method.getName().equals( name )
				&& (paramCount < 0 ? result == null || method.getParameterCount() < result.getParameterCount() : method.getParameterCount() == paramCount) )
			{
				result = method;
			}
		}
		return result;
	}

	CachedDirectory<K> getCache( WSLinkedClient context, int moduleId )
	{
		// Package-private; the cache for this client URL and module is created on first request
		// and reused afterwards.
		return cacheMap.computeIfAbsent( context.getUrl() + "#" + moduleId, k -> new CachedDirectory<>( new AtomicLong() ) );
	}

	@SuppressWarnings("unchecked")
	public static <K extends Id> Directory<K> getDirectory( WSLinkedClient context, Class<K> clazz, int moduleId )
		throws BGException
	{
		try
		{
			// The unchecked cast holds because each key is a Class<K> whose entry was built from
			// that same class.
			ClientDirectoryInfo<K> info = (ClientDirectoryInfo<K>)INFO_MAP.computeIfAbsent( clazz, c -> new ClientDirectoryInfo<>( clazz ) );
			Object port = context.getPort( info.serviceClass, moduleId );
			Directory<K> service = new ClientDirectoryService<>( port, info.methodGet, null, info.methodList, info.methodListArgs,
				info.methodUpdate, info.methodDelete );
			return new ClientDirectoryView<>( context, info, moduleId, service, true );
		}
		catch( BGException ex )
		{
			// A BGException is rethrown as it is, so it is not wrapped twice; any other failure,
			// such as the IllegalArgumentException for a missing annotation, becomes a
			// BGException.
			throw ex;
		}
		catch( Exception ex )
		{
			throw new BGException( ex );
		}
	}
}
