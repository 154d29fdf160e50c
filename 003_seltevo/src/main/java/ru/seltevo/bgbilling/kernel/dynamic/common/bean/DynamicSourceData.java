/*
 * Pairs a class name with the source text being edited. className is written as an XML attribute,
 * while source is an XML element, so multi-line source travels as element content instead of
 * inside an attribute.
 */
package ru.seltevo.bgbilling.kernel.dynamic.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

/**
 * Данные для редактирования исходного кода класса.
 */
public class DynamicSourceData
{
    private String className;
    private String source;

    @XmlAttribute
    public String getClassName()
    {
        return className;
    }

    @XmlElement
    public String getSource()
    {
        return source;
    }

    public DynamicSourceData setClassName( String className )
    {
        this.className = className;
        return this;
    }

    public DynamicSourceData setSource( String source )
    {
        this.source = source;
        return this;
    }
}
