/*
 * One row in the list of parameters attached to an object type: the parameter's id, its title and
 * the title of its kind. All three are plain XML attributes, and the setters chain.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

/**
 * Параметр в списке параметров типа объекта.
 */
public class ObjectTypeParameter
{
    private int parameterId;
    private String parameterTitle;
    /**
     * A display title of the parameter's type, not the numeric type code that ObjectParam carries.
     */
    private String parameterTypeTitle;

    @XmlAttribute
    public int getParameterId()
    {
        return parameterId;
    }

    @XmlAttribute
    public String getParameterTitle()
    {
        return parameterTitle;
    }

    @XmlAttribute
    public String getParameterTypeTitle()
    {
        return parameterTypeTitle;
    }

    public ObjectTypeParameter setParameterId( int parameterId )
    {
        this.parameterId = parameterId;
        return this;
    }

    public ObjectTypeParameter setParameterTitle( String parameterTitle )
    {
        this.parameterTitle = parameterTitle;
        return this;
    }

    public ObjectTypeParameter setParameterTypeTitle( String parameterTypeTitle )
    {
        this.parameterTypeTitle = parameterTypeTitle;
        return this;
    }
}
