/*
 * Web service for Voice module devices. It can fetch one device by id or the root of the device
 * tree selected by a DeviceTreeFilter. Both calls throw BGException.
 */
package ru.seltevo.bgbilling.modules.voice.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.modules.voice.common.bean.VoiceDevice;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceTreeFilter;

/**
 * Устройства модуля Voice.
 */
@WebService
public interface VoiceDeviceService
{
	/**
	 * The id parameter is exposed to service clients under the name "id".
	 */
	@WebMethod
	public VoiceDevice deviceGet( @WebParam( name = "id" ) int id )
		throws BGException;

	/**
	 * Корень дерева устройств, отобранных фильтром.
	 */
	@WebMethod
	public VoiceDevice deviceRoot( @WebParam( name = "deviceTreeFilter" ) DeviceTreeFilter deviceTreeFilter )
		throws BGException;
}
