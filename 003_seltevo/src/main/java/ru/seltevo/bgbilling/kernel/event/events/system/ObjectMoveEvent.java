/*
 * Event describing a move of one object between contracts. It holds the object id and the target
 * contract, while the source contract goes to the base event.
 */
package ru.seltevo.bgbilling.kernel.event.events.system;

import ru.seltevo.bgbilling.kernel.event.common.Event;

/**
 * Объект переносится из договора contractId в договор targetContractId; 0 - объект удаляется.
 * Обрабатывается синхронно, до изменения данных.
 */
public class ObjectMoveEvent
    extends Event
{
    private final int objectId;
    private final int targetContractId;

    protected ObjectMoveEvent()
    {
        // The no-argument form sets both ids to 0, so getTargetContractId() then reports the
        // deletion case.
        objectId = 0;
        targetContractId = 0;
    }

    public ObjectMoveEvent( final int userId, final int contractId, final int objectId, final int targetContractId )
    {
        // Passes module id 0 and the source contract; a targetContractId of 0 marks deletion.
        super( 0, contractId, userId );
        this.objectId = objectId;
        this.targetContractId = targetContractId;
    }

    public int getObjectId()
    {
        return objectId;
    }

    public int getTargetContractId()
    {
        return targetContractId;
    }
}
