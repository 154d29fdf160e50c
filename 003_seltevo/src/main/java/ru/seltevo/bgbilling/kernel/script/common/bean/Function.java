/*
 * Script subtype that also carries the ids of the event types it is bound to, an entry-point type
 * code and a scriptId. The inherited setters are overridden only to return Function, so a chain
 * such as new Function().setId(1).setTitle("t") keeps the Function type.
 */
package ru.seltevo.bgbilling.kernel.script.common.bean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * класс здесь необходим для точечной привязки пользовательской функции к событию (событиям) 
 * по сохранённому идентификатору события (идентификаторам).
 */
public class Function
    extends Script
{
    /**
     * Starts as an empty list. The setter replaces the reference without copying, so later changes
     * to the passed list are visible through the getter. Passing null makes the getter return
     * null.
     */
    private List<String> eventTypeIdList = new ArrayList<String>();
    /**
     * тип функции для установки точки входа
     */
    private int type;
    private int scriptId;

    public List<String> getEventTypeIdList()
    {
        return eventTypeIdList;
    }

    public int getScriptId()
    {
        return scriptId;
    }

    public int getType()
    {
        return type;
    }

    public Function setEventTypeIdList( List<String> eventTypeIdList )
    {
        this.eventTypeIdList = eventTypeIdList;
        return this;
    }

    @Override
    public Function setId( final int id )
    {
        super.setId( id );
        return this;
    }

    @Override
    public Function setScript( final String script )
    {
        super.setScript( script );
        return this;
    }

    public Function setScriptId( int scriptId )
    {
        this.scriptId = scriptId;
        return this;
    }

    @Override
    public Function setTimeRevision( final Date timeRevision )
    {
        super.setTimeRevision( timeRevision );
        return this;
    }

    @Override
    public Function setTitle( final String title )
    {
        super.setTitle( title );
        return this;
    }

    public Function setType( int type )
    {
        this.type = type;
        return this;
    }

    @Override
    public Function setUserId( final int userId )
    {
        super.setUserId( userId );
        return this;
    }

    @Override
    public String toString()
    {
        // The capacity of 20 is only the starting size, and the buffer grows as needed. For
        // example, id 5 with title "calc" gives "Function [id:5; title:calc]".
        return new StringBuffer( 20 )
            .append( "Function [id:" )
            .append( getId() )
            .append( "; title:" )
            .append( getTitle() )
            .append( "]" )
            .toString();
    }
}
