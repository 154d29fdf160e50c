/*
 * Holds one license line as three plain strings: title, date and count. Each string is exposed as
 * an XML attribute and set through a chaining setter. All three start as null, and the date and
 * count are kept as text rather than parsed. LicenseService.currentLicenseList returns these
 * items.
 */
package ru.seltevo.bgbilling.kernel.admin.license.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

public class LicenseItemData
{
    private String title;
    private String date;
    private String count;

    @XmlAttribute
    public String getCount()
    {
       return count;
    }

    @XmlAttribute
    public String getDate()
    {
        return date;
    }

    @XmlAttribute
    public String getTitle()
    {
        return title;
    }

    public LicenseItemData setCount( String count )
    {
        this.count = count;
        return this;
    }

    public LicenseItemData setDate( String date )
    {
        this.date = date;
        return this;
    }

    public LicenseItemData setTitle( String title )
    {
        this.title = title;
        return this;
    }
}
