/*
 * Event raised when a contract changes, always with module 0.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.event.common.Event;

/**
 * Договор изменён (например, изменились его метки).
 */
@XmlRootElement
public class ContractModifiedEvent
    extends Event
{
    protected ContractModifiedEvent()
    {
    }

    public ContractModifiedEvent( final int userId, final int contractId )
    {
        // Event receives the arguments as 0, contractId, userId, an order that differs from this
        // constructor's.
        super( 0, contractId, userId );
    }
}
