/*
 * Event carrying an entity specification's state before and after a change. It adds nothing to the
 * generic directory event: the public constructor hands the module id, user id and both states to
 * the superclass.
 */
package ru.seltevo.oss.kernel.entity.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItemModifiedEvent;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpec;

/**
 * Изменение спецификации сущности: старое и новое состояние, новое равно null при удалении.
 */
@XmlRootElement
public class EntitySpecModifiedEvent
	extends DirectoryItemModifiedEvent<EntitySpec>
{
	/**
	 * No-argument constructor for JAXB; the superclass fills nothing here.
	 */
	protected EntitySpecModifiedEvent()
	{
	}

	public EntitySpecModifiedEvent( final int moduleId, final int userId, final EntitySpec oldItem, final EntitySpec newItem )
	{
		super( moduleId, userId, oldItem, newItem );
	}
}
