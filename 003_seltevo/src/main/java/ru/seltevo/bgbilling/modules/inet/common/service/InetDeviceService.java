package ru.seltevo.bgbilling.modules.inet.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.modules.inet.common.bean.InetDevice;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceType;
import ru.seltevo.oss.systems.inventory.resource.common.service.DeviceService;

/**
 * Устройства модуля Inet: группы, типы и дерево устройств ({@link DeviceService}).
 */
@WebService
public interface InetDeviceService
	extends DeviceService<InetDevice, DeviceType>
{
	@WebMethod
	public InetDevice deviceGet( @WebParam( name = "id" ) int id )
		throws BGException;

	@WebMethod
	public InetDevice inetDeviceGet( @WebParam( name = "id" ) int id )
		throws BGException;

	/**
	 * Должны ли названия интерфейсов устройств этого типа быть уникальны.
	 */
	@WebMethod
	public boolean isUniqueInterface( @WebParam( name = "deviceTypeId" ) int deviceTypeId )
		throws BGException;
}
