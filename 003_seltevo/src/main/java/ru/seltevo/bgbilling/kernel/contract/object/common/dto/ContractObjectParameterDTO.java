/*
 * A flat display row for one parameter of a contract object, with its value already turned into a
 * string. It can be filled through the all-fields constructor or through the chaining setters.
 * Every field is an XML attribute.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.dto;

import jakarta.xml.bind.annotation.XmlAttribute;

/**
 * Параметр объекта договора со значением для отображения; history - имя значка истории.
 */
public class ContractObjectParameterDTO
{
    private int parameterId;
    /**
     * The numeric type code of the parameter, unlike ObjectTypeParameter, which carries a type
     * title.
     */
    private int type;
    private String title;
    private String history;
    /**
     * Kept as a ready string, so a reader needs no knowledge of the parameter's kind to show it.
     */
    private String value;

    @XmlAttribute
    public int getParameterId()
    {
        return parameterId;
    }

    @XmlAttribute
    public int getType()
    {
        return type;
    }

    @XmlAttribute
    public String getTitle()
    {
        return title;
    }

    @XmlAttribute
    public String getHistory()
    {
        return history;
    }

    @XmlAttribute
    public String getValue()
    {
        return value;
    }

    public ContractObjectParameterDTO setParameterId( int parameterId )
    {
        this.parameterId = parameterId;
        return this;
    }

    public ContractObjectParameterDTO setType( int type )
    {
        this.type = type;
        return this;
    }

    public ContractObjectParameterDTO setTitle( String title )
    {
        this.title = title;
        return this;
    }

    public ContractObjectParameterDTO setHistory( String history )
    {
        this.history = history;
        return this;
    }

    public ContractObjectParameterDTO setValue( String value )
    {
        this.value = value;
        return this;
    }

    /**
     * Needed by JAXB: declaring the constructor with arguments removes the implicit no-argument
     * one, and JAXB needs that to rebuild the object from XML.
     */
    public ContractObjectParameterDTO()
    {
    }

    /**
     * The arguments follow the field order. Title, history and value are all Strings, so the
     * compiler will not catch them passed out of order.
     */
    public ContractObjectParameterDTO( int parameterId, int type, String title, String history, String value )
    {
        this.parameterId = parameterId;
        this.type = type;
        this.title = title;
        this.history = history;
        this.value = value;
    }
}
