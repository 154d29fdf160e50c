/*
 * Bean for a loaded register built on IdTitle, adding a numeric register type, a date and the
 * loading pattern id. The overridden setId and setTitle delegate to IdTitle and only narrow the
 * return type, so chained calls stay typed as Register.
 */
package ru.seltevo.bgbilling.kernel.integration.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.Date;

import ru.seltevo.common.model.IdTitle;

/**
 * Загруженный реестр: тип, дата, шаблон загрузки; title - номер реестра.
 */
public class Register
    extends IdTitle
{
    /**
     * registerType is 0 until set. patternId is a string rather than a numeric id.
     */
    private int registerType;
    private Date date;
    private String patternId;

    @XmlAttribute
    public int getRegisterType()
    {
        return registerType;
    }

    @XmlAttribute
    public Date getDate()
    {
        return date;
    }

    @XmlAttribute
    public String getPatternId()
    {
        return patternId;
    }

    @Override
    public Register setId( int id )
    {
        super.setId( id );
        return this;
    }

    @Override
    public Register setTitle( String title )
    {
        super.setTitle( title );
        return this;
    }

    public Register setRegisterType( int registerType )
    {
        this.registerType = registerType;
        return this;
    }

    public Register setDate( Date date )
    {
        this.date = date;
        return this;
    }

    public Register setPatternId( String patternId )
    {
        this.patternId = patternId;
        return this;
    }
}
