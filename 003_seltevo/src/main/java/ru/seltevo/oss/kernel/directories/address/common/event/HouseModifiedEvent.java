package ru.seltevo.oss.kernel.directories.address.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItemModifiedEvent;
import ru.seltevo.oss.kernel.directories.address.common.bean.House;

/**
 * Изменение дома в адресном справочнике: старое и новое состояние, новое равно null при удалении.
 */
@XmlRootElement
public class HouseModifiedEvent
	extends DirectoryItemModifiedEvent<House>
{
	protected HouseModifiedEvent()
	{
	}

	/**
	 * Pass null as newItem when the house is deleted. Listeners must not read the new state
	 * without a null check.
	 */
	public HouseModifiedEvent( final int moduleId, final int userId, final House oldItem, final House newItem )
	{
		super( moduleId, userId, oldItem, newItem );
	}
}
