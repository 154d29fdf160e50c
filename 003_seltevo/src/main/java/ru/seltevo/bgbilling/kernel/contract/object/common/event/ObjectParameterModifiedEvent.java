package ru.seltevo.bgbilling.kernel.contract.object.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ObjectParameterGroupAttr;
import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItemModifiedEvent;

/**
 * Изменение справочника параметров объектов договора.
 * Старое и новое значения могут быть null, если изменён весь справочник.
 */
@XmlRootElement
public class ObjectParameterModifiedEvent
    extends DirectoryItemModifiedEvent<ObjectParameterGroupAttr>
{
    /**
     * No-argument constructor for JAXB unmarshalling of the root element.
     */
    protected ObjectParameterModifiedEvent()
    {
    }

    public ObjectParameterModifiedEvent( final int moduleId, final int userId, final ObjectParameterGroupAttr oldItem, final ObjectParameterGroupAttr newItem )
    {
        super( moduleId, userId, oldItem, newItem );
    }
}
