/*
 * Carries a setting's id, title, last edit time, author name and active flag, without its text,
 * module or user id; ConfigData.toConfigDataDto fills it, and setters return this for chaining.
 */
package ru.seltevo.bgbilling.kernel.config.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.Date;

import ru.seltevo.common.model.IdTitle;

public class ConfigDataDto
    extends IdTitle
{
    /**
     * Starts null, unlike in ConfigData, where it defaults to the construction time, so a DTO
     * built without setLastEdited has no date.
     */
    private Date lastEdited = null;

    private String userName = null;

    private boolean active = false;

    /**
     * No-argument constructor, which JAXB needs to create instances when unmarshalling.
     */
    public ConfigDataDto()
    {
    }

    public ConfigDataDto(int id, String title)
    {
        super(id, title);
    }

    @XmlAttribute
    public Date getLastEdited()
    {
        return lastEdited;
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

    public ConfigDataDto setActive(boolean active)
    {
        this.active = active;
        return this;
    }

    /**
     * Overridden only to narrow the return type, so the chain in ConfigData.toConfigDataDto stays
     * typed as ConfigDataDto.
     */
    @Override
    public ConfigDataDto setId(int id)
    {
        super.setId(id);
        return this;
    }

    public ConfigDataDto setLastEdited(Date lastEdited)
    {
        this.lastEdited = lastEdited;
        return this;
    }

    @Override
    public ConfigDataDto setTitle(String title)
    {
        super.setTitle(title);
        return this;
    }

    public ConfigDataDto setUserName(String userName)
    {
        this.userName = userName;
        return this;
    }
}
