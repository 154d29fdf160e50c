package ru.seltevo.oss.kernel.directories.address.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItemModifiedEvent;
import ru.seltevo.oss.kernel.directories.address.common.bean.Quarter;

/**
 * Изменение квартала в адресном справочнике: старое и новое состояние, новое равно null при удалении.
 */
@XmlRootElement
public class QuarterModifiedEvent
	extends DirectoryItemModifiedEvent<Quarter>
{
	protected QuarterModifiedEvent()
	{
	}

	/**
	 * Pass null as newItem when the quarter is deleted, as the class comment says. Listeners must
	 * handle that case.
	 */
	public QuarterModifiedEvent( final int moduleId, final int userId, final Quarter oldItem, final Quarter newItem )
	{
		super( moduleId, userId, oldItem, newItem );
	}
}
