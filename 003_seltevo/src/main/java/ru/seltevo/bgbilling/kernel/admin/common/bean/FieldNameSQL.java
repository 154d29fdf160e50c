/*
 * Wraps a single SQL result column name for JAXB transfer as a fieldName attribute. The setter
 * returns this, so it can be built inline.
 */
package ru.seltevo.bgbilling.kernel.admin.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

/**
 * Имя поля результата SQL-запроса, значения которого нужно вернуть.
 */
public class FieldNameSQL
{
    private String fieldName;

    @XmlAttribute
    public String getFieldName()
    {
        return fieldName;
    }

    public FieldNameSQL setFieldName( String fieldName )
    {
        this.fieldName = fieldName;
        return this;
    }
}
