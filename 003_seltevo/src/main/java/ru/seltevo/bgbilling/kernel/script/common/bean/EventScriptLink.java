/*
 * Bean that binds a script, referenced by scriptId, to an event key and a class name, with an
 * enable flag; id and title come from IdTitle. Every setter, including the overridden setId and
 * setTitle, returns this typed as EventScriptLink, so calls can be chained without casts.
 */
package ru.seltevo.bgbilling.kernel.script.common.bean;

import ru.seltevo.common.model.IdTitle;

public class EventScriptLink
    extends IdTitle
{
    private int scriptId;
    private String eventKey;
    private String className;
    /**
     * Defaults to false, so a new link stays disabled until setEnable(true) is called.
     */
    private boolean enable;

    public String getClassName()
    {
        return className;
    }

    public String getEventKey()
    {
        return eventKey;
    }

    public int getScriptId()
    {
        return scriptId;
    }

    public boolean isEnable()
    {
        return enable;
    }

    public EventScriptLink setClassName( final String className )
    {
        this.className = className;
        return this;
    }

    public EventScriptLink setEnable( final boolean enable )
    {
        this.enable = enable;
        return this;
    }

    public EventScriptLink setEventKey( final String eventKey )
    {
        this.eventKey = eventKey;
        return this;
    }

    @Override
    public EventScriptLink setId( final int id )
    {
        super.setId( id );
        return this;
    }

    public EventScriptLink setScriptId( final int scriptId )
    {
        this.scriptId = scriptId;
        return this;
    }

    @Override
    public EventScriptLink setTitle( final String title )
    {
        super.setTitle( title );
        return this;
    }
}
