package ru.seltevo.oss.kernel.entity.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.io.Serializable;

import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;

/**
 * Значение атрибута сущности: сущность, атрибут её спецификации и значение, которое хранит
 * подкласс своего типа. toString даёт значение в виде текста (так его подставляют макросы
 * заголовка сущности).
 */
@XmlSeeAlso({EntityAttrText.class, EntityAttrInt.class, EntityAttrBoolean.class, EntityAttrDate.class, EntityAttrList.class,
        EntityAttrMultiList.class, EntityAttrAddress.class, EntityAttrEmail.class, EntityAttrPhone.class, EntityAttrContract.class})
public abstract class EntityAttr
    implements Serializable
{
    /**
     * Fixed by the subclass, so it is not sent over SOAP: xsi:type of the value tells it.
     */
    private final EntitySpecAttrType type;
    private int entityId;
    private int entitySpecAttrId;

    // Used by the JAXB constructors of the subclasses. The ids stay 0 until the setters run, but
    // the type is already fixed.
    protected EntityAttr(EntitySpecAttrType type)
    {
        this.type = type;
    }

    protected EntityAttr(EntitySpecAttrType type, int entityId, int entitySpecAttrId)
    {
        this.type = type;
        this.entityId = entityId;
        this.entitySpecAttrId = entitySpecAttrId;
    }

    // For every subclass shown this is never null, since each passes its own constant to super.
    public EntitySpecAttrType getType()
    {
        return type;
    }

    @XmlAttribute
    public int getEntityId()
    {
        return entityId;
    }

    @XmlAttribute
    public int getEntitySpecAttrId()
    {
        return entitySpecAttrId;
    }

    // These setters return EntityAttr, so a chain that goes on to a subclass setter needs a cast.
    // Call the subclass setters first instead.
    public EntityAttr setEntityId(int entityId)
    {
        this.entityId = entityId;
        return this;
    }

    public EntityAttr setEntitySpecAttrId(int entitySpecAttrId)
    {
        this.entitySpecAttrId = entitySpecAttrId;
        return this;
    }
}
