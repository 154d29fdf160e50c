package ru.seltevo.bgbilling.kernel.contract.balance.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentType;
import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItemModifiedEvent;

/**
 * Изменение справочника типов платежей.
 * Старое и новое значения могут быть null, если изменён весь справочник.
 */
@XmlRootElement
public class PaymentTypeModifiedEvent
    extends DirectoryItemModifiedEvent<PaymentType>
{
    /**
     * No-argument constructor for JAXB unmarshalling of the root element.
     */
    protected PaymentTypeModifiedEvent()
    {
    }

    public PaymentTypeModifiedEvent( final int moduleId, final int userId, final PaymentType oldItem, final PaymentType newItem )
    {
        super( moduleId, userId, oldItem, newItem );
    }
}
