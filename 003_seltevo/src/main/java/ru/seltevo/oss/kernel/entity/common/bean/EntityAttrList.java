package ru.seltevo.oss.kernel.entity.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;

/**
 * Атрибут-список: value - код выбранного элемента списка, title - его название. Значение 0 и меньше
 * означает, что элемент не выбран из списка и значением служит сам title.
 */
public class EntityAttrList
    extends EntityAttr
{
    private int value;
    private String title;

    /**
     * JAXB constructor. value starts at 0, which by the class rule means no item is picked and the
     * title is the value.
     */
    protected EntityAttrList()
    {
        super(EntitySpecAttrType.LIST);
    }

    public EntityAttrList(int entityId, int entitySpecAttrId, int value, String title)
    {
        super(EntitySpecAttrType.LIST, entityId, entitySpecAttrId);
        this.value = value;
        this.title = title;
    }

    @XmlAttribute
    public int getValue()
    {
        return value;
    }

    @XmlAttribute
    public String getTitle()
    {
        return title;
    }

    /**
     * Setting the code without also setting the title leaves the two out of step, and toString
     * still shows the old title.
     */
    public EntityAttrList setValue(int value)
    {
        this.value = value;
        return this;
    }

    public EntityAttrList setTitle(String title)
    {
        this.title = title;
        return this;
    }

    @Override
    public String toString()
    {
        // The title serves both a coded item and free text, so value is not consulted. A null
        // title gives null.
        return title;
    }
}
