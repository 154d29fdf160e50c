/*
 * Base bean for entities: adds to IdTitle's id and title a spec id and a map of attribute values
 * keyed by integer. Setters return this so calls can be chained. copyTo runs the superclass copy
 * first and then pushes this class's two fields onto the target.
 */
package ru.seltevo.oss.kernel.entity.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.util.Map;

import ru.seltevo.common.model.IdTitle;

@XmlSeeAlso({EntityAttr.class})
public abstract class AbstractEntity
    extends IdTitle
{
    // Stays 0 until setEntitySpecId is called.
    private int entitySpecId = 0;
    private Map<Integer, EntityAttr> entityAttributes;

    public AbstractEntity()
    {
    }

    public AbstractEntity(int id, String title)
    {
        super(id, title);
    }

    public void copyTo(AbstractEntity abstractEntity)
    {
        super.copyTo(abstractEntity);
        abstractEntity.setEntitySpecId(entitySpecId);
        // Only the map reference is handed over, so source and target share one attribute map
        // afterwards and a change made through either is seen by both.
        abstractEntity.setEntityAttributes(entityAttributes);
    }

    public Map<Integer, EntityAttr> getEntityAttributes()
    {
        return entityAttributes;
    }

    @XmlAttribute
    public int getEntitySpecId()
    {
        return entitySpecId;
    }

    public AbstractEntity setEntityAttributes(Map<Integer, EntityAttr> entityAttributes)
    {
        this.entityAttributes = entityAttributes;
        return this;
    }

    public AbstractEntity setEntitySpecId(int entitySpecId)
    {
        this.entitySpecId = entitySpecId;
        return this;
    }
}
