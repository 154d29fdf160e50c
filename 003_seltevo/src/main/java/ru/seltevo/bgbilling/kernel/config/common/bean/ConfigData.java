/*
 * Holds one stored setting: its id and title from IdTitle, the owning module, the id and name of
 * the authoring user, the last edit time, the setting text and an active flag. Setters return
 * this, so a record can be built in one chained expression, and toConfigDataDto turns it into a
 * lighter ConfigDataDto.
 */
package ru.seltevo.bgbilling.kernel.config.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.Date;

import ru.seltevo.common.model.IdTitle;

public class ConfigData
    extends IdTitle
{
    /**
     * Id модуля которому настройка принадлежит
     */
    private int moduleId = 0;
    /**
     * Id пользователя создавшего настройку.
     */
    private int userId = 0;

    /**
     * Дата последнего редактирования настройки.
     */
    private Date lastEdited = new Date();

    /**
     * Starts null, unlike config, so readers of getUserName must allow null.
     */
    private String userName = null;

    /**
     * Defaults to an empty string, so getConfig returns non-null unless setConfig was given null.
     */
    private String config = "";

    private boolean active = false;

    public String getConfig()
    {
        return config;
    }

    @XmlAttribute
    public Date getLastEdited()
    {
        return lastEdited;
    }

    @XmlAttribute
    public int getModuleId()
    {
        return moduleId;
    }

    @XmlAttribute
    public int getUserId()
    {
        return userId;
    }

    @XmlAttribute
    public String getUserName()
    {
        return userName;
    }

    @XmlAttribute
    public boolean isActive()
    {
        return active;
    }

    public ConfigData setActive(boolean active)
    {
        this.active = active;
        return this;
    }

    public ConfigData setConfig(String config)
    {
        this.config = config;
        return this;
    }

    /**
     * Overridden only to narrow the return type, so chains through setId and setTitle stay typed
     * as ConfigData.
     */
    @Override
    public ConfigData setId(int id)
    {
        super.setId(id);
        return this;
    }

    /**
     * Stores the given Date itself; until this is called, lastEdited holds the time the object was
     * constructed.
     */
    public ConfigData setLastEdited(Date lastEdited)
    {
        this.lastEdited = lastEdited;
        return this;
    }

    public ConfigData setModuleId(int moduleId)
    {
        this.moduleId = moduleId;
        return this;
    }

    @Override
    public ConfigData setTitle(String title)
    {
        super.setTitle(title);
        return this;
    }

    public ConfigData setUserId(int userId)
    {
        this.userId = userId;
        return this;
    }

    public ConfigData setUserName(String userName)
    {
        this.userName = userName;
        return this;
    }

    /**
     * Copies id, title, active, lastEdited and userName, but leaves out config, moduleId and
     * userId. The Date instance is shared, so changing it in place affects both objects.
     */
    public ConfigDataDto toConfigDataDto()
    {
        return new ConfigDataDto(getId(), getTitle()).setActive(active).setLastEdited(lastEdited).setUserName(userName);
    }
}
