package ru.seltevo.oss.systems.inventory.resource.common.dm;

import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.common.model.ConfigParameter;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.oss.systems.inventory.resource.common.bean.Device;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceType;

/**
 * Обработчик управления устройством: жизненный цикл связи с устройством. Класс обработчика
 * задаётся в типе устройства (deviceManagerClass).
 */
public interface DeviceManager
{
	/**
	 * Инициализация обработчика для устройства.
	 */
	public Object init( Setup setup, int moduleId, Device<?, ?> device, DeviceType type, ParameterMap config )
		throws Exception;

	/**
	 * Освобождение ресурсов обработчика.
	 */
	public Object destroy()
		throws Exception;

	/**
	 * Установка связи с устройством.
	 */
	public Object connect()
		throws Exception;

	/**
	 * Разрыв связи с устройством.
	 */
	public Object disconnect()
		throws Exception;

	/**
	 * Время работы устройства.
	 */
	public Object uptime()
		throws Exception;

	/**
	 * Параметры конфигурации, которые понимает обработчик (с значениями по умолчанию). Список
	 * изменяемый: реализации дополняют его своими параметрами.
	 */
	public default List<ConfigParameter> configParameterList()
	{
		return new ArrayList<>();
	}
}
