/*
 * Script library built on Script, adding the name other scripts use to include it. Every
 * overridden setter calls the Script version and only narrows the return type, so a chain such as
 * setId(...).setName(...) keeps the ScriptLibrary type.
 */
package ru.seltevo.bgbilling.kernel.script.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.Date;

/**
 * Библиотека скриптов: скрипт с именем, по которому её подключают другие скрипты; title -
 * описание.
 */
public class ScriptLibrary
    extends Script
{
    /**
     * Serialized as an XML attribute; null until setName is called.
     */
    private String name;

    @XmlAttribute
    public String getName()
    {
        return name;
    }

    public ScriptLibrary setName( final String name )
    {
        this.name = name;
        return this;
    }

    @Override
    public ScriptLibrary setId( final int id )
    {
        super.setId( id );
        return this;
    }

    @Override
    public ScriptLibrary setScript( final String script )
    {
        super.setScript( script );
        return this;
    }

    @Override
    public ScriptLibrary setTimeRevision( final Date timeRevision )
    {
        super.setTimeRevision( timeRevision );
        return this;
    }

    @Override
    public ScriptLibrary setTitle( final String title )
    {
        super.setTitle( title );
        return this;
    }

    @Override
    public ScriptLibrary setUserId( final int userId )
    {
        super.setUserId( userId );
        return this;
    }
}
