package ru.seltevo.bgbilling.kernel.event.events;

import ru.seltevo.bgbilling.kernel.event.common.Event;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;

/**
 * Запрос перед изменением параметра объекта договора. Обработчик может запретить изменение,
 * задав текст ошибки.
 */
public class ContractObjectParameterBeforeUpdateEvent
    extends Event
{
    private final EntityAttr entityAttr;
    /**
     * Текст ошибки, заданный обработчиком; непустой текст запрещает изменение.
     */
    private String error;

    /**
     * For deserialization only; it leaves entityAttr null.
     */
    protected ContractObjectParameterBeforeUpdateEvent()
    {
        entityAttr = null;
    }

    public ContractObjectParameterBeforeUpdateEvent( final int userId, final int contractId, final EntityAttr entityAttr )
    {
        // The contract id is passed separately because entityAttr identifies only the object,
        // through its entity id.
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

    public String getError()
    {
        return error;
    }

    /**
     * The error starts as null, so the change goes ahead unless a handler sets text here.
     */
    public void setError( final String error )
    {
        this.error = error;
    }
}
