/*
 * Pairs an object type id with a parameter id, one link per instance. Both ids are XML attributes
 * and read as 0 when unset, since they are primitive ints.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

/**
 * Привязка параметра к типу объекта.
 */
public class ObjectParamType
{
    private int typeId;
    private int paramId;

    @XmlAttribute
    public int getTypeId()
    {
        return typeId;
    }

    @XmlAttribute
    public int getParamId()
    {
        return paramId;
    }

    public ObjectParamType setTypeId( int typeId )
    {
        this.typeId = typeId;
        return this;
    }

    public ObjectParamType setParamId( int paramId )
    {
        this.paramId = paramId;
        return this;
    }
}
