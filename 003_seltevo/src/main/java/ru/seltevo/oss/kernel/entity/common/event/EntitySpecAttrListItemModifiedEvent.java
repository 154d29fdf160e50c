package ru.seltevo.oss.kernel.entity.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItemModifiedEvent;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpecAttrListItem;

/**
 * Изменение элемента списка значений атрибута: старое и новое состояние, новое равно null при удалении.
 */
@XmlRootElement
public class EntitySpecAttrListItemModifiedEvent
	extends DirectoryItemModifiedEvent<EntitySpecAttrListItem>
{
	protected EntitySpecAttrListItemModifiedEvent()
	{
	}

	public EntitySpecAttrListItemModifiedEvent( final int moduleId, final int userId, final EntitySpecAttrListItem oldItem, final EntitySpecAttrListItem newItem )
	{
		super( moduleId, userId, oldItem, newItem );
	}
}
