/*
 * Id bean recording who changed a script and when: the user id, the user name and the revision
 * time. Each value is exposed through a getter annotated as an XML attribute. The setters return
 * this for chaining, and setId is overridden only to return Revision.
 */
package ru.seltevo.bgbilling.kernel.script.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.Date;

import ru.seltevo.common.model.Id;

public class Revision
    extends Id
{
    private int userId;
    private Date timeRevision;
    private String userName;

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

    @XmlAttribute
    public String getUserName()
    {
        return userName;
    }

    @Override
    public Revision setId( final int id )
    {
        super.setId( id );
        return this;
    }

    public Revision setTimeRevision( final Date timeRevision )
    {
        this.timeRevision = timeRevision;
        return this;
    }

    public Revision setUserId( final int userId )
    {
        this.userId = userId;
        return this;
    }

    public Revision setUserName( final String userName )
    {
        this.userName = userName;
        return this;
    }
}
