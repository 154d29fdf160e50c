/*
 * Describes a plugin for JAXB transfer: IdTitle's id and title, an enabled flag attribute and the
 * configuration text as a child element. The overridden setters return PluginItem, so chains keep
 * access to setEnabled and setConfig.
 */
package ru.seltevo.bgbilling.kernel.admin.plugincfg.common;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

import ru.seltevo.common.model.IdTitle;

/**
 * Плагин и текст его конфигурации.
 */
public class PluginItem
    extends IdTitle
{
    /**
     * False until setEnabled(true) is called.
     */
    private boolean enabled;
    private String config;

    @XmlAttribute
    public boolean isEnabled()
    {
        return enabled;
    }

    @XmlElement
    public String getConfig()
    {
        return config;
    }

    @Override
    public PluginItem setId( int id )
    {
        super.setId( id );
        return this;
    }

    @Override
    public PluginItem setTitle( String title )
    {
        super.setTitle( title );
        return this;
    }

    public PluginItem setEnabled( boolean enabled )
    {
        this.enabled = enabled;
        return this;
    }

    public PluginItem setConfig( String config )
    {
        this.config = config;
        return this;
    }
}
