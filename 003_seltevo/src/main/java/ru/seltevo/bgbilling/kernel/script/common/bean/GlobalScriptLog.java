/*
 * Log entry holding a date, a title and text data, with setters that return this for chaining.
 */
package ru.seltevo.bgbilling.kernel.script.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.Date;

public class GlobalScriptLog
{
    private Date date;
    private String title;
    private String data;

    public String getData()
    {
        return data;
    }

    /**
     * Date and title are marked as XML attributes for JAXB binding. The setter stores this Date
     * reference as given.
     */
    @XmlAttribute
    public Date getDate()
    {
        return date;
    }

    @XmlAttribute
    public String getTitle()
    {
        return title;
    }

    public GlobalScriptLog setData( final String data )
    {
        this.data = data;
        return this;
    }

    public GlobalScriptLog setDate( final Date time )
    {
        date = time;
        return this;
    }

    public GlobalScriptLog setTitle( final String title )
    {
        this.title = title;
        return this;
    }
}
