package ru.seltevo.bgbilling.kernel.script.common.bean;

import ru.seltevo.common.model.IdTitle;

/**
 * класс описывает тип события используемый платформой
 */
public class EventType
    extends IdTitle
{
    private String moduleId;
    private String eventId;

    /**
     * Equality uses only toKey, so id and title are ignored. Any two types missing a moduleId or
     * an eventId compare equal, because both keys are "". hashCode is derived from toKey to match.
     */
    @Override
    public boolean equals( final Object that )
    {
        if( that instanceof EventType )
            return toKey().equals( ( (EventType)that ).toKey() );

        return false;
    }

    @Override
    public int hashCode()
    {
        return toKey().hashCode();
    }

    public String getEventId()
    {
        return eventId;
    }

    /**
     * @return условное представление класса модуля
     */
    public String getModuleId()
    {
        return moduleId;
    }

    public EventType setEventId( final String eventId )
    {
        this.eventId = eventId;
        return this;
    }

    @Override
    public EventType setId( final int id )
    {
        super.setId( id );
        return this;
    }

    public EventType setModuleId( final String moduleId )
    {
        this.moduleId = moduleId;
        return this;
    }

    @Override
    public EventType setTitle( final String title )
    {
        super.setTitle( title );
        return this;
    }

    /**
     * For example, moduleId "5" and eventId "12" give "5_12"; if either is null the key is "".
     */
    public String toKey()
    {
        if( moduleId != null && eventId != null )
            return moduleId + "_" + eventId;

        return "";
    }

    @Override
    public String toString()
    {
        // Returns the title, which can be null, so list displays show the title.
        return getTitle();
    }
}
