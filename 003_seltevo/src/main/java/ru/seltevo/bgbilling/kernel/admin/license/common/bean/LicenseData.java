/*
 * Holds one license record: its id, active flag, creation time, storage place, count and hash,
 * plus the license payload as encrypted and as plain text. Setters return this, so calls can be
 * chained. The getters marked @XmlAttribute map to XML attributes, while getEncryptData and
 * getPlainData carry no such annotation. toLicenseDataDTO turns a record into the lighter
 * LicenseDataDTO, and compareTo orders records by id alone.
 */
package ru.seltevo.bgbilling.kernel.admin.license.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.Date;

public class LicenseData
    implements Comparable<LicenseData>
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
    // Зашифрованные данные лицензии
    private String encryptData = "";
    // Данные лицензии открытым текстом
    private String plainData = "";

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

    public String getEncryptData()
    {
        return encryptData;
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

    public String getPlainData()
    {
        return plainData;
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

    public LicenseData setActive( boolean active )
    {
        this.active = active;
        return this;
    }

    public LicenseData setCount( int count )
    {
        this.count = count;
        return this;
    }

    public LicenseData setCreateDate( Date createDate )
    {
        this.createDate = createDate;
        return this;
    }

    public LicenseData setEncryptData( String encryptData )
    {
        this.encryptData = encryptData;
        return this;
    }

    public LicenseData setHash( String hash )
    {
        this.hash = hash;
        return this;
    }

    public LicenseData setId( int id )
    {
        this.id = id;
        return this;
    }

    public LicenseData setPlainData( String plainData )
    {
        this.plainData = plainData;
        return this;
    }

    public LicenseData setStorage( Storage storage )
    {
        this.storage = storage;
        return this;
    }

    public LicenseDataDTO toLicenseDataDTO()
    {
        // Copies id, active, count, createDate, hash and storage, but leaves out encryptData and
        // plainData, so the DTO carries metadata only. The DTO's setCreateDate stores the
        // reference it is given, so both objects share the same Date instance.
        return new LicenseDataDTO().setId( id ).setActive( active ).setCount( count ).
            setCreateDate( createDate ).setHash( hash ).setStorage( storage );
    }

    @Override
    public int compareTo( LicenseData o )
    {
        // A null argument yields 0, so null compares as equal to this record instead of causing an
        // exception.
        int result = 0;
        if( o != null ) {
            int id = o.getId();
            // Explicit three-way comparison: ids 3 and 7 give -1, 7 and 7 give 0, and 9 and 7 give
            // 1. Subtracting the ids could overflow for ids of opposite sign.
            result = this.getId() < id ? -1 : (this.getId() == id ? 0 : 1);
        }
        return result;
    }
}
