/*
 * Date attribute value whose type is fixed to DATE; the Date is written as an XML attribute, and
 * its text form goes through TimeUtils.formatDate.
 */
package ru.seltevo.oss.kernel.entity.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.Date;

import ru.seltevo.common.TimeUtils;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;

/**
 * Атрибут-дата.
 */
public class EntityAttrDate
    extends EntityAttr
{
    /**
     * Kept by reference: the constructor and setter store the caller's Date object itself, so
     * later changes to that object change this value.
     */
    private Date value;

    protected EntityAttrDate()
    {
        super(EntitySpecAttrType.DATE);
    }

    public EntityAttrDate(int entityId, int entitySpecAttrId, Date value)
    {
        super(EntitySpecAttrType.DATE, entityId, entitySpecAttrId);
        this.value = value;
    }

    @XmlAttribute
    public Date getValue()
    {
        return value;
    }

    public EntityAttrDate setValue(Date value)
    {
        this.value = value;
        return this;
    }

    @Override
    public String toString()
    {
        // An unset date gives an empty string rather than "null".
        return value != null ? TimeUtils.formatDate(value) : "";
    }
}
