/*
 * Holds the head of a legal entity customer, filled either through the setters or by fromJson from
 * the director section of the customer's JSON; the three fields are written as XML attributes.
 */
package ru.seltevo.bgbilling.kernel.customer.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import org.json.JSONObject;

/**
 * Руководитель юридического лица (раздел "director" данных клиента).
 */
public class CustomerDirector
{
    private String position;
    private String fio;
    /**
     * Null when built with the setters and never set, but "" when read by fromJson from an object
     * without acts.
     */
    private String reason;

    @XmlAttribute
    public String getPosition()
    {
        return position;
    }

    @XmlAttribute
    public String getFio()
    {
        return fio;
    }

    @XmlAttribute
    public String getReason()
    {
        return reason;
    }

    public CustomerDirector setPosition( String position )
    {
        this.position = position;
        return this;
    }

    public CustomerDirector setFio( String fio )
    {
        this.fio = fio;
        return this;
    }

    public CustomerDirector setReason( String reason )
    {
        this.reason = reason;
        return this;
    }

    /**
     * Keys as in Customer.Keys: "post", "fio" and "acts"; absent keys give "".
     */
    public static CustomerDirector fromJson( JSONObject json )
    {
        // JSON key names differ from the field names: post fills position and acts fills reason,
        // while fio keeps its name.
        return new CustomerDirector().setPosition( json.optString( "post" ) )
            .setFio( json.optString( "fio" ) )
            .setReason( json.optString( "acts" ) );
    }
}
