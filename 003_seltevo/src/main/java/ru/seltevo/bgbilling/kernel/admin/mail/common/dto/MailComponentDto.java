/*
 * Pairs a mail-sending component's string id with its display title for JAXB transfer. Both are
 * attributes, and the setters return this for chaining, e.g. new
 * MailComponentDto().setComponentId(id).setTitle(t).
 */
package ru.seltevo.bgbilling.kernel.admin.mail.common.dto;

import jakarta.xml.bind.annotation.XmlAttribute;

/**
 * Компонент, отправляющий письма.
 */
public class MailComponentDto
{
    private String componentId;
    private String title;

    @XmlAttribute
    public String getComponentId()
    {
        return componentId;
    }

    @XmlAttribute
    public String getTitle()
    {
        return title;
    }

    public MailComponentDto setComponentId( String componentId )
    {
        this.componentId = componentId;
        return this;
    }

    public MailComponentDto setTitle( String title )
    {
        this.title = title;
        return this;
    }
}
