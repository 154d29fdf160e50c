/*
 * Event carrying a contract object that was added. The contract id given to the base event is read
 * from the object itself rather than passed separately.
 */
package ru.seltevo.bgbilling.kernel.event.events;

import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ContractObject;
import ru.seltevo.bgbilling.kernel.event.common.Event;

/**
 * Объект добавлен в договор (публикуется после фиксации транзакции).
 */
public class ContractAddObjectEvent
    extends Event
{
    private final ContractObject object;

    protected ContractAddObjectEvent()
    {
        object = null;
    }

    public ContractAddObjectEvent( final int userId, final ContractObject object )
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
