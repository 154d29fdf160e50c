/*
 * Carries application details for JAXB transfer. AppInfo adds a version attribute and a data child
 * element to IdTitle's id and title. The nested AppInfoItem keeps only the version for list rows.
 * The overridden setters call the IdTitle setters and return the subclass type, so a chain such as
 * new AppInfo().setId(1).setTitle("x").setVersion("2") keeps AppInfo methods available.
 */
package ru.seltevo.bgbilling.kernel.admin.apps.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

import ru.seltevo.common.model.IdTitle;

/**
 * Сведения о приложении; AppInfoItem - строка списка приложений.
 */
public class AppInfo
    extends IdTitle
{
    private String version;
    private String data;

    @XmlAttribute
    public String getVersion()
    {
        return version;
    }

    /**
     * Written as a child element, unlike the version attribute.
     */
    @XmlElement
    public String getData()
    {
        return data;
    }

    /**
     * The covariant return keeps the chain typed as AppInfo rather than IdTitle.
     */
    @Override
    public AppInfo setId( int id )
    {
        super.setId( id );
        return this;
    }

    @Override
    public AppInfo setTitle( String title )
    {
        super.setTitle( title );
        return this;
    }

    public AppInfo setVersion( String version )
    {
        this.version = version;
        return this;
    }

    public AppInfo setData( String data )
    {
        this.data = data;
        return this;
    }

    /**
     * Приложение в списке: код, название и версия.
     */
    public static class AppInfoItem
        extends IdTitle
    {
        private String version;

        @XmlAttribute
        public String getVersion()
        {
            return version;
        }

        @Override
        public AppInfoItem setId( int id )
        {
            super.setId( id );
            return this;
        }

        @Override
        public AppInfoItem setTitle( String title )
        {
            super.setTitle( title );
            return this;
        }

        public AppInfoItem setVersion( String version )
        {
            this.version = version;
            return this;
        }
    }
}
