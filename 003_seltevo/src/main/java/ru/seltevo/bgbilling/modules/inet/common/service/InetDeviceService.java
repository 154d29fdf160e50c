package ru.seltevo.bgbilling.modules.inet.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.modules.inet.common.bean.InetDevice;

/**
 * Устройства модуля Inet.
 */
@WebService
public interface InetDeviceService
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
