package ru.seltevo.bgbilling.kernel.contract.balance.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ReserveType;
import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItemModifiedEvent;

/**
 * Изменение справочника типов резервов.
 * Старое и новое значения могут быть null, если изменён весь справочник.
 */
@XmlRootElement
public class ReserveTypeModifiedEvent
    extends DirectoryItemModifiedEvent<ReserveType>
{
    /**
     * No-argument constructor for JAXB unmarshalling of the root element.
     */
    protected ReserveTypeModifiedEvent()
    {
    }

    public ReserveTypeModifiedEvent( final int moduleId, final int userId, final ReserveType oldItem, final ReserveType newItem )
    {
        super( moduleId, userId, oldItem, newItem );
    }
}
