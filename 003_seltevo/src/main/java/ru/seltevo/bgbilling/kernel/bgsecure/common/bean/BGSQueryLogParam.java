/*
 * Carries the query log filter as three XML attributes. Setters return this for chaining.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

/**
 * Фильтр журнала запросов: пользователь, модуль и действие (0 и null - без фильтра).
 */
public class BGSQueryLogParam
{
    /**
     * Unset ints stay 0 and the unset action stays null, which the filter treats as no restriction
     * on that field.
     */
    private int userId;
    private int moduleId;
    private String action;

    @XmlAttribute
    public int getUserId()
    {
        return userId;
    }

    @XmlAttribute
    public int getModuleId()
    {
        return moduleId;
    }

    @XmlAttribute
    public String getAction()
    {
        return action;
    }

    public BGSQueryLogParam setUserId( int userId )
    {
        this.userId = userId;
        return this;
    }

    public BGSQueryLogParam setModuleId( int moduleId )
    {
        this.moduleId = moduleId;
        return this;
    }

    public BGSQueryLogParam setAction( String action )
    {
        this.action = action;
        return this;
    }
}
