package ru.seltevo.bgbilling.kernel.container.managed;

import java.util.HashMap;
import java.util.Map;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.base.server.DefaultContext;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.kernel.directory.api.server.ServerDirectoryFactory;
import ru.seltevo.bgbilling.server.ServiceList;
import ru.seltevo.common.model.Id;
import ru.seltevo.common.sql.ConnectionSet;

/**
 * Контекст вызова на сервере: соединение, пользователь, сервисы и справочники, работающие в той же
 * транзакции.
 */
public class ServerContext
	extends DefaultContext
{
	private final int userId;

	private final Map<String, Object> services = new HashMap<>();
	private final Map<String, Directory<?>> directories = new HashMap<>();

	public ServerContext( ConnectionSet connectionSet, int userId )
	{
		super( connectionSet );
		this.userId = userId;
	}

	public int getUserId()
	{
		return userId;
	}

	/**
	 * @return сервис с интерфейсом iface модуля moduleId, работающий в этом контексте (один на контекст)
	 */
	@SuppressWarnings( "unchecked" )
	public <T> T getService( Class<T> iface, int moduleId )
		throws BGException
	{
		// Key example: "<interface name>#2". The same interface for modules 1 and 2 gives two
		// separate instances in one context.
		String key = iface.getName() + "#" + moduleId;
		Object service = services.get( key );
		if( service == null )
		{
			service = newService( iface, moduleId );
			services.put( key, service );
		}
		return (T)service;
	}

	/**
	 * @return новый экземпляр сервиса с интерфейсом iface модуля moduleId, работающий в этом контексте
	 */
	public <T> T newService( Class<T> iface, int moduleId )
		throws BGException
	{
		// Not cached: each call builds a new instance; getService is the cached route.
		Class<?> implClass = ServiceList.getImplementation( iface );
		if( implClass == null )
		{
			// An interface with no registered implementation fails here instead of returning null.
			throw new BGException( "Service " + iface.getName() + " is not found on the server" );
		}
		// cast throws ClassCastException if the implementation does not implement iface.
		return iface.cast( AbstractService.newInstance( implClass, this, moduleId ) );
	}

	/**
	 * @return справочник элементов clazz модуля moduleId (один на контекст)
	 */
	@SuppressWarnings( "unchecked" )
	public <K extends Id> Directory<K> getDirectory( Class<K> clazz, int moduleId )
		throws BGException
	{
		// Keyed like services, by class name and module.
		String key = clazz.getName() + "#" + moduleId;
		Directory<?> directory = directories.get( key );
		if( directory == null )
		{
			directory = newDirectory( clazz, moduleId );
			directories.put( key, directory );
		}
		return (Directory<K>)directory;
	}

	/**
	 * @return новый справочник элементов clazz модуля moduleId на соединении этого контекста
	 */
	public <K extends Id> Directory<K> newDirectory( Class<K> clazz, int moduleId )
		throws BGException
	{
		return ServerDirectoryFactory.newDirectory( this, clazz, getConnection(), moduleId, false );
	}
}
