/*
 * Pairs a mail's string key with its title as two XML attributes for JAXB transfer. Both setters
 * return this, so the object can be filled in one expression.
 */
package ru.seltevo.bgbilling.kernel.admin.mail.common.dto;

import jakarta.xml.bind.annotation.XmlAttribute;

/**
 * Письмо компонента: ключ и название.
 */
public class MailDto
{
    private String key;
    private String title;

    @XmlAttribute
    public String getKey()
    {
        return key;
    }

    @XmlAttribute
    public String getTitle()
    {
        return title;
    }

    public MailDto setKey( String key )
    {
        this.key = key;
        return this;
    }

    public MailDto setTitle( String title )
    {
        this.title = title;
        return this;
    }
}
