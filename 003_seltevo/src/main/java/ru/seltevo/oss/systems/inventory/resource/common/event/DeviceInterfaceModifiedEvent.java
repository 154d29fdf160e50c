/*
 * Describes a change to a device port as its old and new states, and leaves all storage and
 * serialization to DirectoryItemModifiedEvent.
 */
package ru.seltevo.oss.systems.inventory.resource.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItemModifiedEvent;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceInterface;

/**
 * Изменение интерфейса (порта) устройства: старое и новое состояние, новое равно null при удалении.
 */
@XmlRootElement
public class DeviceInterfaceModifiedEvent
	extends DirectoryItemModifiedEvent<DeviceInterface>
{
	/**
	 * JAXB needs a no-argument constructor to read the event back from XML. Code creates events
	 * through the four-argument constructor.
	 */
	protected DeviceInterfaceModifiedEvent()
	{
	}

	public DeviceInterfaceModifiedEvent( final int moduleId, final int userId, final DeviceInterface oldItem, final DeviceInterface newItem )
	{
		super( moduleId, userId, oldItem, newItem );
	}
}
