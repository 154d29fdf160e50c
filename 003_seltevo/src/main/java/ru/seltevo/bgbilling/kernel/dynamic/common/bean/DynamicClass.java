/*
 * Holds a dynamic class's name and display title; both getters are XML attributes, so an instance
 * serializes as one element carrying className and title.
 */
package ru.seltevo.bgbilling.kernel.dynamic.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

/**
 * Класс динамического кода.
 */
public class DynamicClass
{
    private String className;
    private String title;

    @XmlAttribute
    public String getClassName()
    {
        return className;
    }

    @XmlAttribute
    public String getTitle()
    {
        return title;
    }

    /**
     * Setters return this, so values chain: new DynamicClass().setClassName(n).setTitle(t).
     */
    public DynamicClass setClassName( String className )
    {
        this.className = className;
        return this;
    }

    public DynamicClass setTitle( String title )
    {
        this.title = title;
        return this;
    }
}
