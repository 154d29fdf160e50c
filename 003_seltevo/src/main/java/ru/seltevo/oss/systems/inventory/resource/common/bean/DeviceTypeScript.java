/*
 * Script version tied to a device type, adding the device-type id, a modification time and the
 * user's title to the inherited Script data. getUserId and setUserId are overridden to read and
 * write this class's own userId field, exposed as an XML attribute. Setters return this for
 * chaining.
 */
package ru.seltevo.oss.systems.inventory.resource.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.Date;

import ru.seltevo.bgbilling.kernel.script.common.bean.Script;

/**
 * Версия скрипта для типа устройства
 */
public class DeviceTypeScript
    extends Script
{
    private int deviceTypeId;
    /**
     * Holds the modification time despite its name.
     */
    private Date modifyType;
    /**
     * Backing field for the overridden getUserId/setUserId pair, so getUserId returns what
     * setUserId stored here.
     */
    private int userId;
    private String userTitle;
    
    /**
     * Идентификатор типа устройства
     */
    @XmlAttribute
    public int getDeviceTypeId()
    {
        return deviceTypeId;
    }

    public DeviceTypeScript setDeviceTypeId(int deviceTypeId)
    {
        this.deviceTypeId = deviceTypeId;
        return this;
    }

    /**
     * Время модификации
     */
    @XmlAttribute
    public Date getModifyType()
    {
        return modifyType;
    }

    public DeviceTypeScript setModifyType(Date modifyType)
    {
        this.modifyType = modifyType;
        return this;
    }

    /**
     * Re-declared to use the local field and to mark it as an XML attribute.
     */
    @Override
    @XmlAttribute
    public int getUserId()
    {
        return userId;
    }

    @Override
    public DeviceTypeScript setUserId(int userId)
    {
        this.userId = userId;
        return this;
    }

    /**
     * Имя пользователя
     */
    @XmlAttribute
    public String getUserTitle()
    {
        return userTitle;
    }

    public DeviceTypeScript setUserTitle(String userTitle)
    {
        this.userTitle = userTitle;
        return this;
    }

}
