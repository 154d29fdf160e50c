/*
 * Describes one contract-object parameter: id and title from IdTitle, plus a type code, a comment
 * and a history flag. All the added fields are XML attributes, and every setter returns this.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.common.model.IdTitle;

/**
 * Параметр объектов договора; typeId - код типа (EntitySpecAttrType).
 */
public class ObjectParam
    extends IdTitle
{
    /**
     * A primitive int, so a type that was never set reads as 0.
     */
    private int typeId;
    private String comment;
    /**
     * A primitive flag written as the history attribute; it is false until setHistory(true) is
     * called.
     */
    private boolean history;

    @XmlAttribute
    public int getTypeId()
    {
        return typeId;
    }

    @XmlAttribute
    public String getComment()
    {
        return comment;
    }

    @XmlAttribute
    public boolean isHistory()
    {
        return history;
    }

    /**
     * Overridden only so that chained calls keep the ObjectParam type.
     */
    @Override
    public ObjectParam setId( int id )
    {
        super.setId( id );
        return this;
    }

    @Override
    public ObjectParam setTitle( String title )
    {
        super.setTitle( title );
        return this;
    }

    public ObjectParam setTypeId( int typeId )
    {
        this.typeId = typeId;
        return this;
    }

    public ObjectParam setComment( String comment )
    {
        this.comment = comment;
        return this;
    }

    public ObjectParam setHistory( boolean history )
    {
        this.history = history;
        return this;
    }
}
