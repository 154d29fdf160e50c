/*
 * Carries the metadata fields of LicenseData without the encrypted or plain-text payload.
 * LicenseData.toLicenseDataDTO fills it, and LicenseService.licenseDataList returns lists of it.
 * Every getter maps to an XML attribute, and the setters return this for chaining. The defaults
 * match LicenseData: id -1, inactive, count 0, empty hash, SERVER storage and the time of
 * construction.
 */
package ru.seltevo.bgbilling.kernel.admin.license.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.Date;

public class LicenseDataDTO
    implements Comparable<LicenseDataDTO>
{
    // ID записи лицензии
    private int id = -1;
    // Активна ли лицензия
    private boolean active = false;
    // Дата добавления лицензии
    private Date createDate = new Date();
    // Место хранения файла лицензии
    private Storage storage = Storage.SERVER;
    // Количество
    private int count = 0;
    // Хеш файла лицензии
    private String hash = "";

    @XmlAttribute
    public int getCount()
    {
        return count;
    }

    @XmlAttribute
    public Date getCreateDate()
    {
        return createDate;
    }

    @XmlAttribute
    public String getHash()
    {
        return hash;
    }

    @XmlAttribute
    public int getId()
    {
        return id;
    }

    @XmlAttribute
    public Storage getStorage()
    {
        return storage;
    }

    @XmlAttribute
    public boolean isActive()
    {
        return this.active;
    }

    public LicenseDataDTO setActive( boolean active )
    {
        this.active = active;
        return this;
    }

    public LicenseDataDTO setCount( int count )
    {
        this.count = count;
        return this;
    }

    public LicenseDataDTO setCreateDate( Date createDate )
    {
        this.createDate = createDate;
        return this;
    }

    public LicenseDataDTO setHash( String hash )
    {
        this.hash = hash;
        return this;
    }

    public LicenseDataDTO setId( int id )
    {
        this.id = id;
        return this;
    }

    public LicenseDataDTO setStorage( Storage storage )
    {
        this.storage = storage;
        return this;
    }

    @Override
    public int compareTo( LicenseDataDTO o )
    {
        // Same rule as in LicenseData: a null argument gives 0. Otherwise the ids decide, so an id
        // of -1, the default for a new object, sorts before an id of 5.
        int result = 0;
        if( o != null ) {
            int id = o.getId();
            result = this.getId() < id ? -1 : (this.getId() == id ? 0 : 1);
        }
        return result;
    }
}
