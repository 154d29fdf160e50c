/*
 * One history row for an object parameter's value: when it was set, the value as text and who set
 * it. Each field is an XML attribute, and the setters return this for chaining.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.Date;

/**
 * Запись истории значения параметра объекта: когда, кем и какое значение установлено.
 */
public class ParameterHistoryEntry
{
    /**
     * JAXB writes this Date as an xsd:dateTime attribute. A null value omits the attribute.
     */
    private Date when;
    private String value;
    private String who;

    @XmlAttribute
    public Date getWhen()
    {
        return when;
    }

    @XmlAttribute
    public String getValue()
    {
        return value;
    }

    @XmlAttribute
    public String getWho()
    {
        return who;
    }

    public ParameterHistoryEntry setWhen( Date when )
    {
        this.when = when;
        return this;
    }

    public ParameterHistoryEntry setValue( String value )
    {
        this.value = value;
        return this;
    }

    public ParameterHistoryEntry setWho( String who )
    {
        this.who = who;
        return this;
    }
}
