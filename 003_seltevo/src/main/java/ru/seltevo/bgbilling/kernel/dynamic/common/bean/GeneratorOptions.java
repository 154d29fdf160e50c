/*
 * Carries the raw template text as a single XML element. The field stays null until the setter,
 * which returns this for chaining, is called.
 */
package ru.seltevo.bgbilling.kernel.dynamic.common.bean;

import jakarta.xml.bind.annotation.XmlElement;

/**
 * Параметры генерации кода по шаблону; rawResourceData - текст шаблона.
 */
public class GeneratorOptions
{
    private String rawResourceData;

    @XmlElement
    public String getRawResourceData()
    {
        return rawResourceData;
    }

    public GeneratorOptions setRawResourceData( String rawResourceData )
    {
        this.rawResourceData = rawResourceData;
        return this;
    }
}
