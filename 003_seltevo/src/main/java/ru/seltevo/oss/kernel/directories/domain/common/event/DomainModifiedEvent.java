package ru.seltevo.oss.kernel.directories.domain.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItemModifiedEvent;
import ru.seltevo.oss.kernel.directories.domain.common.bean.Domain;

/**
 * Изменение дерева доменов: старое и новое состояние домена, оба null, когда изменился не один
 * домен (например, при перемещении).
 */
@XmlRootElement
public class DomainModifiedEvent
	extends DirectoryItemModifiedEvent<Domain>
{
	protected DomainModifiedEvent()
	{
	}

	/**
	 * Pass null for both items when several domains change at once, for example on a move.
	 * Listeners must then reload the tree.
	 */
	public DomainModifiedEvent( final int moduleId, final int userId, final Domain oldItem, final Domain newItem )
	{
		super( moduleId, userId, oldItem, newItem );
	}
}
