package ru.seltevo.oss.systems.inventory.resource.server.bean;

import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceType;

/**
 * Типы устройств модуля - справочник; таблицу и класс типа задаёт модуль.
 */
public interface DeviceTypeDao<T extends DeviceType>
	extends Directory<T>
{
}
