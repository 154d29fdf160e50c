/*
 * Holds the settings of one contract parameter for JAXB: the inherited id and title plus a type
 * and four flags, each getter marked @XmlAttribute so every value is written as an attribute.
 * Setters return this, and the overridden setId and setTitle narrow the return type so one chain
 * can set inherited and own fields alike.
 */
package ru.seltevo.bgbilling.kernel.contract.param.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.common.model.IdTitle;

/**
 * Настройки параметра договора: тип, права на чтение и запись, хранение истории и видимость.
 */
public class ContractParameterPref
    extends IdTitle
{
    /**
     * Stays null until setType is called, and getType then returns null.
     */
    private ContractParameterPrefType type;
    /**
     * All four flags default to false, so a pref built without the setters reads as not readable,
     * not writable, without history and not always visible.
     */
    private boolean read;
    private boolean write;
    private boolean history;
    private boolean alwaysVisible;

    @XmlAttribute
    public ContractParameterPrefType getType()
    {
        return type;
    }

    @XmlAttribute
    public boolean isRead()
    {
        return read;
    }

    @XmlAttribute
    public boolean isWrite()
    {
        return write;
    }

    @XmlAttribute
    public boolean isHistory()
    {
        return history;
    }

    @XmlAttribute
    public boolean isAlwaysVisible()
    {
        return alwaysVisible;
    }

    /**
     * Overridden only to return ContractParameterPref, so a chain such as setId(5).setType(...)
     * compiles.
     */
    @Override
    public ContractParameterPref setId( int id )
    {
        super.setId( id );
        return this;
    }

    @Override
    public ContractParameterPref setTitle( String title )
    {
        super.setTitle( title );
        return this;
    }

    public ContractParameterPref setType( ContractParameterPrefType type )
    {
        this.type = type;
        return this;
    }

    public ContractParameterPref setRead( boolean read )
    {
        this.read = read;
        return this;
    }

    public ContractParameterPref setWrite( boolean write )
    {
        this.write = write;
        return this;
    }

    public ContractParameterPref setHistory( boolean history )
    {
        this.history = history;
        return this;
    }

    public ContractParameterPref setAlwaysVisible( boolean alwaysVisible )
    {
        this.alwaysVisible = alwaysVisible;
        return this;
    }
}
