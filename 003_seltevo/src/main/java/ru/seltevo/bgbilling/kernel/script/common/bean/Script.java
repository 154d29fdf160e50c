/*
 * Script bean holding a title, the script text, and the user and time of its last update;
 * subclasses override its setters to return their own type. getRevision and setRevision move that
 * user and time into and out of a Revision object.
 */
package ru.seltevo.bgbilling.kernel.script.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.Date;

import ru.seltevo.common.model.IdTitle;

public class Script
    extends IdTitle
{
    /**
     * пользователь последнего обновления скрипта
     */
    private int userId;
    private String script;
    /**
     * время последнего обновления
     */
    private Date timeRevision;

    public Revision getRevision()
    {
        // The Revision built here has no userName; only id, userId and timeRevision are copied.
        return new Revision().setId( getId() ).setUserId( getUserId() ).setTimeRevision( getTimeRevision() );
    }

    public String getScript()
    {
        return script;
    }

    @XmlAttribute
    public Date getTimeRevision()
    {
        return timeRevision;
    }

    @XmlAttribute
    public int getUserId()
    {
        return userId;
    }

    @Override
    public Script setId( final int id )
    {
        super.setId( id );
        return this;
    }

    public Script setRevision( final Revision revision )
    {
        // The revision is applied only when its id equals this script's id; otherwise the call
        // leaves the object unchanged. A null revision throws here.
        if( super.getId() == revision.getId() )
        {
            userId = revision.getUserId();
            timeRevision = revision.getTimeRevision();
        }
        return this;
    }

    public Script setScript( final String script )
    {
        this.script=script;
        return this;
    }

    public Script setTimeRevision( final Date timeRevision )
    {
        this.timeRevision = timeRevision;
        return this;
    }

    @Override
    public Script setTitle( final String title )
    {
        super.setTitle( title );
        return this;
    }

    public Script setUserId( final int userId )
    {
        this.userId = userId;
        return this;
    }
}
