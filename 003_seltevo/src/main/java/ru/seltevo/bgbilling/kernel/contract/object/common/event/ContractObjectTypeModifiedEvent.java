package ru.seltevo.bgbilling.kernel.contract.object.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ContractObjectType;
import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItemModifiedEvent;

/**
 * Изменение справочника типов объектов договора.
 * Старое и новое значения могут быть null, если изменён весь справочник.
 */
@XmlRootElement
public class ContractObjectTypeModifiedEvent
    extends DirectoryItemModifiedEvent<ContractObjectType>
{
    /**
     * No-argument constructor for JAXB unmarshalling of the root element.
     */
    protected ContractObjectTypeModifiedEvent()
    {
    }

    public ContractObjectTypeModifiedEvent( final int moduleId, final int userId, final ContractObjectType oldItem, final ContractObjectType newItem )
    {
        super( moduleId, userId, oldItem, newItem );
    }
}
