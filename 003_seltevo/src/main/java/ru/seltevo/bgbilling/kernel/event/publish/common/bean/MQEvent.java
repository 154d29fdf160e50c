/*
 * Mutable record of an event sent to a queue server: which server, which event class, when, and
 * the payload text. It extends Id for its identifier. Every setter, including the overridden
 * setId, returns this, so a record can be built in one chain.
 */
package ru.seltevo.bgbilling.kernel.event.publish.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

import java.util.Date;

import ru.seltevo.common.model.Id;

/**
 * Запись отправки события в очередь: какой класс событий отправляется на какой сервер.
 */
public class MQEvent
    extends Id
{
    private int serverId;
    private String eventClass;
    private Date time;
    private String data;

    @XmlAttribute
    public int getServerId()
    {
        return serverId;
    }

    @XmlAttribute
    public String getEventClass()
    {
        return eventClass;
    }

    @XmlAttribute
    public Date getTime()
    {
        return time;
    }

    /**
     * The payload is an XML element rather than an attribute, so long or structured text is
     * carried as element content.
     */
    @XmlElement
    public String getData()
    {
        return data;
    }

    /**
     * Overrides only to narrow the return type to MQEvent; Id stores the value.
     */
    @Override
    public MQEvent setId( int id )
    {
        super.setId( id );
        return this;
    }

    public MQEvent setServerId( int serverId )
    {
        this.serverId = serverId;
        return this;
    }

    public MQEvent setEventClass( String eventClass )
    {
        this.eventClass = eventClass;
        return this;
    }

    public MQEvent setTime( Date time )
    {
        this.time = time;
        return this;
    }

    public MQEvent setData( String data )
    {
        this.data = data;
        return this;
    }
}
