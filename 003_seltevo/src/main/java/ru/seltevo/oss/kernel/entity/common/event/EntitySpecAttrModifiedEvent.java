package ru.seltevo.oss.kernel.entity.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItemModifiedEvent;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpecAttr;

/**
 * Изменение атрибута спецификации сущности: старое и новое состояние, новое равно null при удалении.
 */
@XmlRootElement
public class EntitySpecAttrModifiedEvent
	extends DirectoryItemModifiedEvent<EntitySpecAttr>
{
	protected EntitySpecAttrModifiedEvent()
	{
	}

	public EntitySpecAttrModifiedEvent( final int moduleId, final int userId, final EntitySpecAttr oldItem, final EntitySpecAttr newItem )
	{
		super( moduleId, userId, oldItem, newItem );
	}
}
