/*
 * Describes a change to a service spec as its old and new states, and delegates everything to
 * DirectoryItemModifiedEvent.
 */
package ru.seltevo.oss.systems.inventory.service.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItemModifiedEvent;
import ru.seltevo.oss.systems.inventory.service.common.bean.ServiceSpec;

/**
 * Изменение спецификации услуги: старое и новое состояние, новое равно null при удалении.
 */
@XmlRootElement
public class ServiceSpecModifiedEvent
	extends DirectoryItemModifiedEvent<ServiceSpec>
{
	/**
	 * No-argument constructor that JAXB uses when reading the event from XML. It is protected to
	 * keep callers on the public constructor.
	 */
	protected ServiceSpecModifiedEvent()
	{
	}

	public ServiceSpecModifiedEvent( final int moduleId, final int userId, final ServiceSpec oldItem, final ServiceSpec newItem )
	{
		super( moduleId, userId, oldItem, newItem );
	}
}
