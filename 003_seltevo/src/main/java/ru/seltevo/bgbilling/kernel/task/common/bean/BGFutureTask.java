/*
 * Holds one scheduled action of a BGFutureTaskType: the module, entity type and entity id it
 * targets, who created it and when, when it should start, its status and a free-form data string.
 * Getters carry JAXB annotations so the bean marshals to XML, with scalar fields as attributes and
 * data as a child element. The setters return this, so a task can be built in one chained
 * expression.
 */
package ru.seltevo.bgbilling.kernel.task.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.time.LocalDateTime;

import ru.seltevo.bgbilling.common.bean.emuns.BGEntityType;
import ru.seltevo.bgbilling.kernel.task.common.bean.enums.BGFutureTaskStatus;
import ru.seltevo.bgbilling.kernel.task.common.bean.enums.BGFutureTaskType;
import ru.seltevo.common.model.Id;
import ru.seltevo.common.xml.XmlAdapters;

/**
 * Запланированное BGFutureTaskType действие
 */
public class BGFutureTask
        extends Id
{
    private int moduleId;
    private BGEntityType entityType;
    private int entityId;
    private int createUserId;

    private BGFutureTaskType type;
    /**
     * New tasks start as ACTIVE, and only setStatus changes that here.
     */
    private BGFutureTaskStatus status = BGFutureTaskStatus.ACTIVE;

    private LocalDateTime createTime;
    private LocalDateTime startTime;

    private String data;

    public BGFutureTask()
    {
        // empty
    }

    /**
     * Sets the inherited id through Id.setId, so a bean made this way only needs its other fields
     * filled in.
     */
    public BGFutureTask(int id)
    {
        super.setId(id);
    }

    /**
     * Both time getters use XmlAdapters.LocalDateTimeAdapter, since JAXB has no built-in mapping
     * for LocalDateTime.
     */
    @XmlAttribute
    @XmlJavaTypeAdapter(type = LocalDateTime.class, value = XmlAdapters.LocalDateTimeAdapter.class)
    public LocalDateTime getCreateTime()
    {
        return createTime;
    }

    @XmlAttribute
    public int getCreateUserId()
    {
        return createUserId;
    }

    /**
     * The data string is an element rather than an attribute, so its text is written as element
     * content.
     */
    @XmlElement
    public String getData()
    {
        return data;
    }

    @XmlAttribute
    public int getEntityId()
    {
        return entityId;
    }

    @XmlAttribute
    public BGEntityType getEntityType()
    {
        return entityType;
    }

    @XmlAttribute
    public int getModuleId()
    {
        return moduleId;
    }

    @XmlAttribute
    @XmlJavaTypeAdapter(type = LocalDateTime.class, value = XmlAdapters.LocalDateTimeAdapter.class)
    public LocalDateTime getStartTime()
    {
        return startTime;
    }

    @XmlAttribute
    public BGFutureTaskStatus getStatus()
    {
        return status;
    }

    @XmlAttribute
    public BGFutureTaskType getType()
    {
        return type;
    }

    public BGFutureTask setCreateTime(LocalDateTime createTime)
    {
        this.createTime = createTime;
        return this;
    }

    public BGFutureTask setCreateUserId(int createUserId)
    {
        this.createUserId = createUserId;
        return this;
    }

    public BGFutureTask setData(String data)
    {
        this.data = data;
        return this;
    }

    public BGFutureTask setEntityId(int entityId)
    {
        this.entityId = entityId;
        return this;
    }

    public BGFutureTask setEntityType(BGEntityType entityType)
    {
        this.entityType = entityType;
        return this;
    }


    /**
     * Overridden to narrow the return type to BGFutureTask, which keeps setId usable inside setter
     * chains.
     */
    @Override
    public BGFutureTask setId(int id)
    {
        super.setId(id);
        return this;
    }

    public BGFutureTask setModuleId(int moduleId)
    {
        this.moduleId = moduleId;
        return this;
    }

    public BGFutureTask setStartTime(LocalDateTime startTime)
    {
        this.startTime = startTime;
        return this;
    }

    public BGFutureTask setStatus(BGFutureTaskStatus status)
    {
        this.status = status;
        return this;
    }

    public BGFutureTask setType(BGFutureTaskType type)
    {
        this.type = type;
        return this;
    }
}
