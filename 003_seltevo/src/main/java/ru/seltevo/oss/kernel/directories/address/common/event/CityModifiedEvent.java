package ru.seltevo.oss.kernel.directories.address.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItemModifiedEvent;
import ru.seltevo.oss.kernel.directories.address.common.bean.City;

/**
 * Изменение города в адресном справочнике: старое и новое состояние, новое равно null при удалении.
 */
@XmlRootElement
public class CityModifiedEvent
	extends DirectoryItemModifiedEvent<City>
{
	/**
	 * This constructor is for JAXB when it unmarshals the event. Code that raises the event uses
	 * the four-argument constructor.
	 */
	protected CityModifiedEvent()
	{
	}

	public CityModifiedEvent( final int moduleId, final int userId, final City oldItem, final City newItem )
	{
		super( moduleId, userId, oldItem, newItem );
	}
}
