/*
 * Describes one extra customer property for JAXB transfer: key, type, title and current value, all
 * as string attributes. Setters return this, so a property can be filled in one chain.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean.customer;

import jakarta.xml.bind.annotation.XmlAttribute;

/**
 * Дополнительное свойство клиента из настроек customer.properties.*.
 */
public class CustomerPropertyParam
{
    private String key;
    /**
     * A free string. Nothing here checks it or parses value against it.
     */
    private String type;
    private String title;
    private String value;

    @XmlAttribute
    public String getKey()
    {
        return key;
    }

    @XmlAttribute
    public String getType()
    {
        return type;
    }

    @XmlAttribute
    public String getTitle()
    {
        return title;
    }

    @XmlAttribute
    public String getValue()
    {
        return value;
    }

    public CustomerPropertyParam setKey( String key )
    {
        this.key = key;
        return this;
    }

    public CustomerPropertyParam setType( String type )
    {
        this.type = type;
        return this;
    }

    public CustomerPropertyParam setTitle( String title )
    {
        this.title = title;
        return this;
    }

    public CustomerPropertyParam setValue( String value )
    {
        this.value = value;
        return this;
    }
}
