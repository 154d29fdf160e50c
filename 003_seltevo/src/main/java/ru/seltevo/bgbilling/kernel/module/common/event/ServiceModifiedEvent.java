package ru.seltevo.bgbilling.kernel.module.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.module.common.bean.Service;
import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItemModifiedEvent;

/**
 * Изменение справочника услуг.
 * Старое и новое значения могут быть null, если изменён весь справочник.
 */
@XmlRootElement
public class ServiceModifiedEvent
    extends DirectoryItemModifiedEvent<Service>
{
    /**
     * No-arg constructor, used for XML deserialization.
     */
    protected ServiceModifiedEvent()
    {
    }

    /**
     * Pass null for both items when the whole directory changed.
     */
    public ServiceModifiedEvent( final int moduleId, final int userId, final Service oldItem, final Service newItem )
    {
        super( moduleId, userId, oldItem, newItem );
    }
}
