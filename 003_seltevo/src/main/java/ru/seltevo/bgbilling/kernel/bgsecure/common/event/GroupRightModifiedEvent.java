package ru.seltevo.bgbilling.kernel.bgsecure.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.GroupRight;
import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItemModifiedEvent;

/**
 * Изменение справочника групп прав.
 * Старое и новое значения могут быть null, если изменён весь справочник.
 */
@XmlRootElement
public class GroupRightModifiedEvent
    extends DirectoryItemModifiedEvent<GroupRight>
{
    /**
     * The protected no-argument constructor is there for JAXB unmarshalling.
     */
    protected GroupRightModifiedEvent()
    {
    }

    public GroupRightModifiedEvent( final int moduleId, final int userId, final GroupRight oldItem, final GroupRight newItem )
    {
        super( moduleId, userId, oldItem, newItem );
    }
}
