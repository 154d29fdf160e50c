/*
 * Describes a contract parameter inside a contract pattern, serialised by JAXB with the id and
 * title from IdTitle plus a type code and a required flag as attributes; setters return this for
 * chaining.
 */
package ru.seltevo.bgbilling.kernel.contract.pattern.common.dto;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.common.model.IdTitle;

/**
 * Параметр договора в шаблоне: тип и обязательность заполнения при создании договора.
 */
public class ContractParameterData
    extends IdTitle
{
    /**
     * Plain int code rather than ContractParameterPrefType; 0 until set.
     */
    private int type;
    private boolean required;

    @XmlAttribute
    public int getType()
    {
        return type;
    }

    @XmlAttribute
    public boolean isRequired()
    {
        return required;
    }

    /**
     * Narrows the return type so setId(...).setType(...) chains.
     */
    @Override
    public ContractParameterData setId( int id )
    {
        super.setId( id );
        return this;
    }

    @Override
    public ContractParameterData setTitle( String title )
    {
        super.setTitle( title );
        return this;
    }

    public ContractParameterData setType( int type )
    {
        this.type = type;
        return this;
    }

    public ContractParameterData setRequired( boolean required )
    {
        this.required = required;
        return this;
    }
}
