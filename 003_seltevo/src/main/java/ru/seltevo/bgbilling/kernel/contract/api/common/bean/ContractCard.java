/*
 * Holds a contract card's string id and title as XML attributes for JAXB transfer. The id is a
 * string, not an int, and setters return this so a card is built in one chained expression.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

/**
 * Карточка договора (шаблон печатной формы); id - имя шаблона.
 */
public class ContractCard
{
    private String id;
    private String title;

    @XmlAttribute
    public String getId()
    {
        return id;
    }

    @XmlAttribute
    public String getTitle()
    {
        return title;
    }

    public ContractCard setId( String id )
    {
        this.id = id;
        return this;
    }

    public ContractCard setTitle( String title )
    {
        this.title = title;
        return this;
    }
}
