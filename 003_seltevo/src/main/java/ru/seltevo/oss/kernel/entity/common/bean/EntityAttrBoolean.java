/*
 * Boolean attribute value whose type is fixed to BOOLEAN. The flag is written as an XML attribute,
 * and toString gives "true" or "false" as its text form.
 */
package ru.seltevo.oss.kernel.entity.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;

/**
 * Атрибут-флаг.
 */
public class EntityAttrBoolean
    extends EntityAttr
{
    private boolean value;

    /**
     * Used when JAXB creates the object; it fixes the type, while value stays false and both ids
     * stay 0 until set.
     */
    protected EntityAttrBoolean()
    {
        super(EntitySpecAttrType.BOOLEAN);
    }

    public EntityAttrBoolean(int entityId, int entitySpecAttrId, boolean value)
    {
        super(EntitySpecAttrType.BOOLEAN, entityId, entitySpecAttrId);
        this.value = value;
    }

    @XmlAttribute
    public boolean getValue()
    {
        return value;
    }

    public EntityAttrBoolean setValue(boolean value)
    {
        this.value = value;
        return this;
    }

    @Override
    public String toString()
    {
        return String.valueOf(value);
    }
}
