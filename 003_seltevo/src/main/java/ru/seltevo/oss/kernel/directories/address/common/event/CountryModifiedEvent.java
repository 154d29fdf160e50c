package ru.seltevo.oss.kernel.directories.address.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItemModifiedEvent;
import ru.seltevo.oss.kernel.directories.address.common.bean.Country;

/**
 * Изменение страны в адресном справочнике: старое и новое состояние, новое равно null при удалении.
 */
@XmlRootElement
public class CountryModifiedEvent
	extends DirectoryItemModifiedEvent<Country>
{
	protected CountryModifiedEvent()
	{
	}

	/**
	 * Pass null as newItem when the country is deleted, as the class comment says. Listeners must
	 * handle that case.
	 */
	public CountryModifiedEvent( final int moduleId, final int userId, final Country oldItem, final Country newItem )
	{
		super( moduleId, userId, oldItem, newItem );
	}
}
