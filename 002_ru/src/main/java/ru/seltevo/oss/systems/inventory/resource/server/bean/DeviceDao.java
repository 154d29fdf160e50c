package ru.seltevo.oss.systems.inventory.resource.server.bean;

import java.util.List;
import java.util.Set;

import ru.seltevo.oss.systems.inventory.resource.common.bean.Device;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceTreeFilter;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceType;

/**
 * Устройства модуля (дерево устройств); таблицы и классы устройств задаёт модуль.
 */
public interface DeviceDao<D extends Device<D, T>, T extends DeviceType>
{
	/**
	 * Корень дерева устройств, отобранных фильтром.
	 */
	public D root( DeviceTreeFilter filter )
		throws Exception;

	/**
	 * Переносит устройства children под устройство id.
	 */
	public void move( int id, Set<Integer> children )
		throws Exception;

	/**
	 * Deletes device id. The meaning of the returned int and any check for child devices are left
	 * to the implementation; ModuleDeviceDao inherits this method from AbstractIdDao unchanged.
	 */
	public int delete( int id )
		throws Exception;

	/**
	 * @param loadAttributes - с атрибутами устройств
	 */
	public List<D> list( int deviceTypeId, boolean loadAttributes )
		throws Exception;

	/**
	 * Устройства типа deviceTypeId.
	 */
	public List<D> listByType( int deviceTypeId, boolean loadAttributes )
		throws Exception;
}
