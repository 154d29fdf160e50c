package ru.seltevo.oss.kernel.directories.address.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItemModifiedEvent;
import ru.seltevo.oss.kernel.directories.address.common.bean.Area;

/**
 * Изменение района в адресном справочнике: старое и новое состояние, новое равно null при удалении.
 */
@XmlRootElement
public class AreaModifiedEvent
	extends DirectoryItemModifiedEvent<Area>
{
	/**
	 * This constructor is for JAXB when it unmarshals the event. Code that raises the event uses
	 * the four-argument constructor.
	 */
	protected AreaModifiedEvent()
	{
	}

	public AreaModifiedEvent( final int moduleId, final int userId, final Area oldItem, final Area newItem )
	{
		super( moduleId, userId, oldItem, newItem );
	}
}
