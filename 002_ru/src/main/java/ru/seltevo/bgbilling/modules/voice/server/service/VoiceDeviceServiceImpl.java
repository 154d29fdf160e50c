/*
 * Serves Voice devices: a single device by id, and the device tree root for a filter. Each call
 * goes through a fresh ModuleDeviceDao on the current connection and module id.
 */
package ru.seltevo.bgbilling.modules.voice.server.service;

import jakarta.jws.WebService;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.modules.voice.common.bean.VoiceDevice;
import ru.seltevo.bgbilling.modules.voice.common.service.VoiceDeviceService;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceTreeFilter;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceType;
import ru.seltevo.oss.systems.inventory.resource.server.bean.ModuleDeviceDao;

/**
 * Устройства модуля Voice.
 */
@WebService( endpointInterface = "ru.seltevo.bgbilling.modules.voice.common.service.VoiceDeviceService" )
public class VoiceDeviceServiceImpl
	extends AbstractService
	implements VoiceDeviceService
{
	private ModuleDeviceDao<VoiceDevice, DeviceType> getDeviceDao()
	{
		// The generic DeviceType is the type bean, and VoiceDevice::new creates the device beans.
		return new ModuleDeviceDao<>( getConnection(), moduleId, VoiceDevice::new );
	}

	@Override
	public VoiceDevice deviceGet( int id )
		throws BGException
	{
		return tryReturn( () -> getDeviceDao().get( id ) );
	}

	@Override
	public VoiceDevice deviceRoot( DeviceTreeFilter deviceTreeFilter )
		throws BGException
	{
		// The filter is passed to root unchanged.
		return tryReturn( () -> getDeviceDao().root( deviceTreeFilter ) );
	}
}
