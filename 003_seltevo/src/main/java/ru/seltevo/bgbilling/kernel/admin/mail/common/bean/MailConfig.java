/*
 * Carries one component's mail setting for JAXB transfer. Component id, module id and key identify
 * the mail as attributes, and the configuration text travels as a child element. Setters return
 * this for chaining.
 */
package ru.seltevo.bgbilling.kernel.admin.mail.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

/**
 * Настройка письма компонента: модуль, ключ письма и текст конфигурации.
 */
public class MailConfig
{
    private String componentId;
    /**
     * Stays 0 when setModuleId is not called.
     */
    private int moduleId;
    private String key;
    private String config;

    @XmlAttribute
    public String getComponentId()
    {
        return componentId;
    }

    @XmlAttribute
    public int getModuleId()
    {
        return moduleId;
    }

    @XmlAttribute
    public String getKey()
    {
        return key;
    }

    /**
     * Only config is an element; the other three are attributes.
     */
    @XmlElement
    public String getConfig()
    {
        return config;
    }

    public MailConfig setComponentId( String componentId )
    {
        this.componentId = componentId;
        return this;
    }

    public MailConfig setModuleId( int moduleId )
    {
        this.moduleId = moduleId;
        return this;
    }

    public MailConfig setKey( String key )
    {
        this.key = key;
        return this;
    }

    public MailConfig setConfig( String config )
    {
        this.config = config;
        return this;
    }
}
