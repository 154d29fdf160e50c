/*
 * Describes a tariff option group for JAXB with id, title and description as attributes; unlike
 * the IdTitle beans it keeps its own id field, and setters return this for chaining.
 */
package ru.seltevo.bgbilling.kernel.directory.api.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

/**
 * Группа тарифных опций; идентификатор строковый.
 */
public class TariffOptionGroup
{
    /**
     * Null until set; nothing here checks for an empty or missing id.
     */
    private String id;
    private String title;
    private String description;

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

    @XmlAttribute
    public String getDescription()
    {
        return description;
    }

    public TariffOptionGroup setId( String id )
    {
        this.id = id;
        return this;
    }

    public TariffOptionGroup setTitle( String title )
    {
        this.title = title;
        return this;
    }

    public TariffOptionGroup setDescription( String description )
    {
        this.description = description;
        return this;
    }
}
