/*
 * Describes one keystore alias for JAXB transfer, with all three properties written as XML
 * attributes. Setters return this for chaining.
 */
package ru.seltevo.bgbilling.kernel.admin.certificate.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.Date;

/**
 * Запись хранилища сертификатов: псевдоним, вид записи (ключ или доверенный сертификат) и дата создания.
 */
public class AliasEntry
{
    private String alias;
    private boolean keyEntry;
    private Date creationDate;

    @XmlAttribute
    public String getAlias()
    {
        return alias;
    }

    /**
     * False until setKeyEntry(true) is called.
     */
    @XmlAttribute
    public boolean isKeyEntry()
    {
        return keyEntry;
    }

    /**
     * Null until set. The Date reference is stored and returned as given, so the caller and this
     * entry share one object.
     */
    @XmlAttribute
    public Date getCreationDate()
    {
        return creationDate;
    }

    public AliasEntry setAlias( String alias )
    {
        this.alias = alias;
        return this;
    }

    public AliasEntry setKeyEntry( boolean keyEntry )
    {
        this.keyEntry = keyEntry;
        return this;
    }

    public AliasEntry setCreationDate( Date creationDate )
    {
        this.creationDate = creationDate;
        return this;
    }
}
