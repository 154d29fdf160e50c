/*
 * Contract-reference attribute value with type CONTRACT, carrying both the contract id and the
 * contract title as XML attributes, with chaining setters. Only the title reaches the text form;
 * the id is not printed.
 */
package ru.seltevo.oss.kernel.entity.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;

/**
 * Атрибут-ссылка на договор: код договора и его номер (title).
 */
public class EntityAttrContract
    extends EntityAttr
{
    private int contractId;
    private String title;

    protected EntityAttrContract()
    {
        super(EntitySpecAttrType.CONTRACT);
    }

    public EntityAttrContract(int entityId, int entitySpecAttrId, int contractId, String title)
    {
        super(EntitySpecAttrType.CONTRACT, entityId, entitySpecAttrId);
        this.contractId = contractId;
        this.title = title;
    }

    @XmlAttribute
    public int getContractId()
    {
        return contractId;
    }

    @XmlAttribute
    public String getTitle()
    {
        return title;
    }

    public EntityAttrContract setContractId(int contractId)
    {
        this.contractId = contractId;
        return this;
    }

    public EntityAttrContract setTitle(String title)
    {
        this.title = title;
        return this;
    }

    /**
     * Returns the stored title itself, so an unset title gives null here, unlike the date, e-mail,
     * phone and multilist attributes, which give an empty string.
     */
    @Override
    public String toString()
    {
        return title;
    }
}
