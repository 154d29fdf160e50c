/*
 * Serves Inet device and device type lookups by plugging module-specific DAOs into the shared
 * device service base. Each getter builds a fresh DAO on the current connection and moduleId, so
 * nothing is cached between calls.
 */
package ru.seltevo.bgbilling.modules.inet.server.service;

import jakarta.jws.WebService;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.modules.inet.common.bean.InetDevice;
import ru.seltevo.bgbilling.modules.inet.common.bean.InetDeviceType;
import ru.seltevo.bgbilling.modules.inet.common.service.InetDeviceService;
import ru.seltevo.bgbilling.modules.inet.server.bean.InetDeviceTypeDao;
import ru.seltevo.common.Preferences;
import ru.seltevo.oss.systems.inventory.resource.server.bean.ModuleDeviceDao;
import ru.seltevo.oss.systems.inventory.resource.server.service.AbstractDeviceServiceImpl;

/**
 * Устройства модуля Inet: группы, типы и дерево устройств.
 */
@WebService( endpointInterface = "ru.seltevo.bgbilling.modules.inet.common.service.InetDeviceService" )
public class InetDeviceServiceImpl
	extends AbstractDeviceServiceImpl<InetDevice, InetDeviceType>
	implements InetDeviceService
{
	@Override
	protected Directory<InetDeviceType> getDeviceTypeDirectory()
	{
		// The type DAO doubles as the directory, so directory reads and deviceTypeGet use the same
		// table.
		return getDeviceTypeDao();
	}

	@Override
	protected ModuleDeviceDao<InetDevice, InetDeviceType> getDeviceDao()
	{
		// InetDevice::new is the factory the DAO uses to create the device beans it returns.
		return new ModuleDeviceDao<>( getConnection(), moduleId, InetDevice::new );
	}

	@Override
	protected InetDeviceTypeDao getDeviceTypeDao()
	{
		return new InetDeviceTypeDao( getConnection(), moduleId );
	}

	@Override
	public InetDeviceType deviceTypeGet( int id )
		throws BGException
	{
		return tryReturn( () -> getDeviceTypeDao().get( id ) );
	}

	@Override
	public InetDevice deviceGet( int id )
		throws BGException
	{
		return tryReturn( () -> getDeviceDao().get( id ) );
	}

	@Override
	public InetDevice inetDeviceGet( int id )
		throws BGException
	{
		// A separate service operation that returns exactly what deviceGet returns for the same
		// id.
		return deviceGet( id );
	}

	/**
	 * Интерфейсы устройств типа уникальны, если в конфигурации типа interface.unique=1.
	 */
	@Override
	public boolean isUniqueInterface( int deviceTypeId )
		throws BGException
	{
		InetDeviceType type = deviceTypeGet( deviceTypeId );
		// The config is parsed with newline as the separator. An id with no type (null) or a
		// config without the key gives false.
		return type != null && new Preferences( type.getConfig(), "\n" ).getBoolean( "interface.unique", false );
	}
}
