/*
 * Event carrying a contract object that was deleted. The contract id given to the base event is
 * read from the object itself rather than passed separately.
 */
package ru.seltevo.bgbilling.kernel.event.events;

import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ContractObject;
import ru.seltevo.bgbilling.kernel.event.common.Event;

/**
 * Объект договора удалён (публикуется после фиксации транзакции).
 */
public class ContractDeleteObjectEvent
    extends Event
{
    private final ContractObject object;

    protected ContractDeleteObjectEvent()
    {
        object = null;
    }

    public ContractDeleteObjectEvent( final int userId, final ContractObject object )
    {
        // Passes module id 0 and the object's contract id; a null object throws
        // NullPointerException here, before the field is set.
        super( 0, object.getContractId(), userId );
        this.object = object;
    }

    public ContractObject getObject()
    {
        return object;
    }
}
