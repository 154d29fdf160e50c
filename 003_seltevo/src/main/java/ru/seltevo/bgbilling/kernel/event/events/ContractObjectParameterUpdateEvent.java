/*
 * Event carrying a changed parameter value of a contract object. Unlike the object events, the
 * contract id is passed explicitly rather than read from the value.
 */
package ru.seltevo.bgbilling.kernel.event.events;

import ru.seltevo.bgbilling.kernel.event.common.Event;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;

/**
 * Параметр объекта договора изменён (публикуется после фиксации транзакции).
 */
public class ContractObjectParameterUpdateEvent
    extends Event
{
    private final EntityAttr entityAttr;

    /**
     * The protected no-argument form leaves entityAttr null.
     */
    protected ContractObjectParameterUpdateEvent()
    {
        entityAttr = null;
    }

    public ContractObjectParameterUpdateEvent( final int userId, final int contractId, final EntityAttr entityAttr )
    {
        // Passes module id 0; entityAttr is stored as given, so a null value is accepted here.
        super( 0, contractId, userId );
        this.entityAttr = entityAttr;
    }

    /**
     * Значение параметра; getEntityId() - код объекта.
     */
    public EntityAttr getEntityAttr()
    {
        return entityAttr;
    }
}
