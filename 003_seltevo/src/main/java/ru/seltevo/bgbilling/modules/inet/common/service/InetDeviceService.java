package ru.seltevo.bgbilling.modules.inet.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.model.ConfigParameter;
import ru.seltevo.bgbilling.modules.inet.common.bean.InetDevice;
import ru.seltevo.bgbilling.modules.inet.common.bean.InetDeviceType;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceTreeFilter;
import ru.seltevo.oss.systems.inventory.resource.common.service.DeviceService;

/**
 * Устройства модуля Inet: типы и дерево устройств - методы {@link DeviceService} с классами модуля.
 * DeviceService веб-сервис не наследует: модель веб-сервиса не разрешает его параметры типа (D, T),
 * а переопределения с классами модуля дают мосты с теми же операциями.
 */
@WebService
public interface InetDeviceService
{
	/**
	 * These methods mirror DeviceService with InetDevice and InetDeviceType. This interface does
	 * not extend it, so a method added there must be declared here too.
	 */
	@WebMethod
	public List<InetDeviceType> deviceTypeList()
		throws BGException;

	@WebMethod
	public InetDeviceType deviceTypeGet( @WebParam( name = "id" ) int id )
		throws BGException;

	/**
	 * Unlike the other methods, this one declares Exception, so callers must handle any checked
	 * exception.
	 */
	@WebMethod
	public void deviceTypeDelete( @WebParam( name = "id" ) int id )
		throws Exception;

	@WebMethod
	public int deviceTypeUpdate( @WebParam( name = "deviceType" ) InetDeviceType deviceType )
		throws BGException;

	@WebMethod
	public List<ConfigParameter> configParameterList( @WebParam( name = "className" ) String className )
		throws BGException;

	@WebMethod
	public InetDevice deviceRoot( @WebParam( name = "deviceTreeFilter" ) DeviceTreeFilter deviceTreeFilter )
		throws BGException;

	@WebMethod
	public InetDevice deviceGet( @WebParam( name = "id" ) int id )
		throws BGException;

	@WebMethod
	public InetDevice inetDeviceGet( @WebParam( name = "id" ) int id )
		throws BGException;

	/**
	 * Уникальны ли интерфейсы устройств этого типа: интерфейс существующего устройства можно переименовать
	 * только при уникальных интерфейсах.
	 */
	@WebMethod
	public boolean isUniqueInterface( @WebParam( name = "deviceTypeId" ) int deviceTypeId )
		throws BGException;
}
