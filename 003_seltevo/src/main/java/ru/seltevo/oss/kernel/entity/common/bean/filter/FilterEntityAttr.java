/*
 * One search condition on an entity attribute: the specification attribute id and the wanted
 * value, both written as XML attributes, with chaining setters. The value is a String for every
 * attribute type, so numbers, flags and dates are passed in text form.
 */
package ru.seltevo.oss.kernel.entity.common.bean.filter;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.io.Serializable;

/**
 * Условие поиска сущностей по значению атрибута: код атрибута спецификации и искомое значение.
 */
public class FilterEntityAttr
    implements Serializable
{
    /**
     * Stays 0 when the no-argument constructor is used and no setter is called.
     */
    private int entitySpecAttrId;
    private String value;

    public FilterEntityAttr()
    {
    }

    public FilterEntityAttr(int entitySpecAttrId, String value)
    {
        this.entitySpecAttrId = entitySpecAttrId;
        this.value = value;
    }

    @XmlAttribute
    public int getEntitySpecAttrId()
    {
        return entitySpecAttrId;
    }

    @XmlAttribute
    public String getValue()
    {
        return value;
    }

    public FilterEntityAttr setEntitySpecAttrId(int entitySpecAttrId)
    {
        this.entitySpecAttrId = entitySpecAttrId;
        return this;
    }

    public FilterEntityAttr setValue(String value)
    {
        this.value = value;
        return this;
    }
}
