package ru.seltevo.bgbilling.kernel.contract.api.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterListItem;
import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItemModifiedEvent;

/**
 * Изменение значений списковых параметров договора.
 * Старое и новое значения могут быть null, если изменён весь справочник.
 */
@XmlRootElement
public class ContractParameterListItemModifiedEvent
    extends DirectoryItemModifiedEvent<ContractParameterListItem>
{
    /**
     * The protected no-argument constructor is there for JAXB unmarshalling.
     */
    protected ContractParameterListItemModifiedEvent()
    {
    }

    public ContractParameterListItemModifiedEvent( final int moduleId, final int userId, final ContractParameterListItem oldItem, final ContractParameterListItem newItem )
    {
        // Unlike the group events, this one takes moduleId from the caller.
        super( moduleId, userId, oldItem, newItem );
    }
}
