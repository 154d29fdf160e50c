package ru.seltevo.oss.systems.inventory.resource.common.dm;

import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.common.model.ConfigParameter;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.oss.systems.inventory.resource.common.bean.Device;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceType;

/**
 * Обработчик управления устройством: инициализация по конфигурации типа и устройства,
 * подключение, отключение, время работы.
 */
public interface DeviceManager
{
	public Object init( Setup setup, int moduleId, Device<?, ?> device, DeviceType type, ParameterMap config )
		throws Exception;

	/**
	 * Every operation returns Object and may throw any exception; the caller must know what a
	 * given manager returns.
	 */
	public Object destroy()
		throws Exception;

	public Object connect()
		throws Exception;

	public Object disconnect()
		throws Exception;

	public Object uptime()
		throws Exception;

	/**
	 * Параметры конфигурации обработчика; список изменяемый, обработчики дополняют его.
	 */
	public default List<ConfigParameter> configParameterList()
	{
		// A new list on every call, so an implementation can add its own parameters to the result
		// without touching other callers.
		return new ArrayList<>();
	}
}
