package ru.seltevo.bgbilling.kernel.contract.balance.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ChargeType;
import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItemModifiedEvent;

/**
 * Изменение справочника типов расходов.
 * Старое и новое значения могут быть null, если изменён весь справочник.
 */
@XmlRootElement
public class ChargeTypeModifiedEvent
    extends DirectoryItemModifiedEvent<ChargeType>
{
    /**
     * No-argument constructor for JAXB unmarshalling of the root element.
     */
    protected ChargeTypeModifiedEvent()
    {
    }

    public ChargeTypeModifiedEvent( final int moduleId, final int userId, final ChargeType oldItem, final ChargeType newItem )
    {
        super( moduleId, userId, oldItem, newItem );
    }
}
