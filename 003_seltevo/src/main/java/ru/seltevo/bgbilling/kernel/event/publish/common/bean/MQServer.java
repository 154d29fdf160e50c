package ru.seltevo.bgbilling.kernel.event.publish.common.bean;

import jakarta.xml.bind.annotation.XmlElement;

import org.json.JSONObject;

import ru.seltevo.common.model.IdTitle;

/**
 * Сервер очередей, куда публикуются события. Параметры подключения хранятся как JSON-текст data.
 */
public class MQServer
    extends IdTitle
{
    /**
     * Starts as an empty JSON object, so toJson works on a freshly created server.
     */
    private String data = "{}";

    @XmlElement
    public String getData()
    {
        return data;
    }

    public MQServer setData( String data )
    {
        this.data = data;
        return this;
    }

    /**
     * Параметры подключения как JSON; пустой или null текст даёт пустой объект.
     */
    public JSONObject toJson()
    {
        // Non-blank text that is not valid JSON makes the JSONObject constructor throw
        // JSONException.
        return data == null || data.isBlank() ? new JSONObject() : new JSONObject( data );
    }

    /**
     * Overridden to narrow the return type for chaining.
     */
    @Override
    public MQServer setId( int id )
    {
        super.setId( id );
        return this;
    }

    @Override
    public MQServer setTitle( String title )
    {
        super.setTitle( title );
        return this;
    }
}
