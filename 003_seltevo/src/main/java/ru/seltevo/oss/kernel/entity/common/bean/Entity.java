/*
 * Adds an entity id to AbstractEntity. copyTo copies the base fields first and then the entity id.
 */
package ru.seltevo.oss.kernel.entity.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlSeeAlso;

@XmlSeeAlso({EntityAttr.class})
public abstract class Entity
    extends AbstractEntity
{
    private int entityId;

    @XmlAttribute
    public int getEntityId()
    {
        return entityId;
    }

    public Entity setEntityId(int entityId)
    {
        this.entityId = entityId;
        return this;
    }

    // This overloads the base copyTo and does not override it. A call made through an
    // AbstractEntity-typed argument selects the base version and leaves entityId uncopied.
    public void copyTo(Entity entity)
    {
        super.copyTo(entity);
        entity.setEntityId(entityId);
    }
}
