package ru.seltevo.bgbilling.kernel.contract.api.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractGroup;
import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItemModifiedEvent;

/**
 * Изменение справочника групп договоров.
 * Старое и новое значения могут быть null, если изменён весь справочник.
 */
@XmlRootElement
public class ContractGroupModifiedEvent
    extends DirectoryItemModifiedEvent<ContractGroup>
{
    /**
     * The protected no-argument constructor is there for JAXB unmarshalling.
     */
    protected ContractGroupModifiedEvent()
    {
    }

    public ContractGroupModifiedEvent( final int moduleId, final int userId, final ContractGroup oldItem, final ContractGroup newItem )
    {
        // moduleId comes from the caller and is not fixed.
        super( moduleId, userId, oldItem, newItem );
    }
}
