package ru.seltevo.bgbilling.kernel.contract.api.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroupAttr;
import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItemModifiedEvent;

/**
 * Изменение справочника параметров договора.
 * Старое и новое значения могут быть null, если изменён весь справочник.
 */
@XmlRootElement
public class ContractParameterGroupAttrModifiedEvent
    extends DirectoryItemModifiedEvent<ContractParameterGroupAttr>
{
    /**
     * The protected no-argument constructor is there for JAXB unmarshalling.
     */
    protected ContractParameterGroupAttrModifiedEvent()
    {
    }

    /**
     * Справочник общий для ядра, поэтому модуль всегда 0.
     */
    public ContractParameterGroupAttrModifiedEvent( final int userId, final ContractParameterGroupAttr oldItem, final ContractParameterGroupAttr newItem )
    {
        // Callers give no module here.
        super( 0, userId, oldItem, newItem );
    }
}
