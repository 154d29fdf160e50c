/*
 * Transfer object for one component update unit: component key, name, version and status, all
 * plain strings exported as XML attributes. Setters store the value as given and return this for
 * chaining; nothing is checked or defaulted, so any field may be null.
 */
package ru.seltevo.bgbilling.kernel.update.common.dto;

import jakarta.xml.bind.annotation.XmlAttribute;

/**
 * Единица обновления компонента.
 */
public class UpdaterUnitItem
{
    private String componentKey;
    private String name;
    private String version;
    private String status;

    @XmlAttribute
    public String getComponentKey()
    {
        return componentKey;
    }

    @XmlAttribute
    public String getName()
    {
        return name;
    }

    @XmlAttribute
    public String getVersion()
    {
        return version;
    }

    @XmlAttribute
    public String getStatus()
    {
        return status;
    }

    /**
     * Like the other setters, stores the value unchanged and returns this so calls can be chained.
     */
    public UpdaterUnitItem setComponentKey( String componentKey )
    {
        this.componentKey = componentKey;
        return this;
    }

    public UpdaterUnitItem setName( String name )
    {
        this.name = name;
        return this;
    }

    public UpdaterUnitItem setVersion( String version )
    {
        this.version = version;
        return this;
    }

    public UpdaterUnitItem setStatus( String status )
    {
        this.status = status;
        return this;
    }
}
