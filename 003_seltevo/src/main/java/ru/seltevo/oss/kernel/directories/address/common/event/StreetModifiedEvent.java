package ru.seltevo.oss.kernel.directories.address.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItemModifiedEvent;
import ru.seltevo.oss.kernel.directories.address.common.bean.Street;

/**
 * Изменение улицы в адресном справочнике: старое и новое состояние, новое равно null при удалении.
 */
@XmlRootElement
public class StreetModifiedEvent
	extends DirectoryItemModifiedEvent<Street>
{
	/**
	 * This constructor is for JAXB when it unmarshals the event. Code that raises the event uses
	 * the four-argument constructor.
	 */
	protected StreetModifiedEvent()
	{
	}

	public StreetModifiedEvent( final int moduleId, final int userId, final Street oldItem, final Street newItem )
	{
		super( moduleId, userId, oldItem, newItem );
	}
}
