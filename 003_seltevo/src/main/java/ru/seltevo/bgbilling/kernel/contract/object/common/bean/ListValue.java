/*
 * One allowed value of a list-type object parameter. Id and title come from IdTitle, and paramId
 * links the value to the parameter that owns it.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.common.model.IdTitle;

/**
 * Значение спискового параметра объектов.
 */
public class ListValue
    extends IdTitle
{
    private int paramId;

    @XmlAttribute
    public int getParamId()
    {
        return paramId;
    }

    /**
     * The overrides only narrow return types, so chained setters stay on ListValue.
     */
    @Override
    public ListValue setId( int id )
    {
        super.setId( id );
        return this;
    }

    @Override
    public ListValue setTitle( String title )
    {
        super.setTitle( title );
        return this;
    }

    public ListValue setParamId( int paramId )
    {
        this.paramId = paramId;
        return this;
    }
}
