package ru.seltevo.bgbilling.kernel.contract.api.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroup;
import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItemModifiedEvent;

/**
 * Изменение справочника групп параметров договора.
 * Старое и новое значения могут быть null, если изменён весь справочник.
 */
@XmlRootElement
public class ContractParameterGroupModifiedEvent
    extends DirectoryItemModifiedEvent<ContractParameterGroup>
{
    /**
     * The protected no-argument constructor is there for JAXB unmarshalling.
     */
    protected ContractParameterGroupModifiedEvent()
    {
    }

    /**
     * Справочник общий для ядра, поэтому модуль всегда 0.
     */
    public ContractParameterGroupModifiedEvent( final int userId, final ContractParameterGroup oldItem, final ContractParameterGroup newItem )
    {
        // Callers give no module here.
        super( 0, userId, oldItem, newItem );
    }
}
