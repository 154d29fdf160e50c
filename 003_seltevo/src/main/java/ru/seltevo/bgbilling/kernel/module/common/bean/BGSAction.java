/*
 * An action of a module that permissions are granted for. It takes its id and title from IdTitle
 * and links to its module through moduleId. The overridden setters only narrow return types for
 * chaining.
 */
package ru.seltevo.bgbilling.kernel.module.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.common.model.IdTitle;

/**
 * Действие модуля, на которое выдаются права.
 */
public class BGSAction
    extends IdTitle
{
    /**
     * This is 0 until setModuleId is called.
     */
    private int moduleId;

    @XmlAttribute
    public int getModuleId()
    {
        return moduleId;
    }

    @Override
    public BGSAction setId( int id )
    {
        super.setId( id );
        return this;
    }

    @Override
    public BGSAction setTitle( String title )
    {
        super.setTitle( title );
        return this;
    }

    public BGSAction setModuleId( int moduleId )
    {
        this.moduleId = moduleId;
        return this;
    }
}
