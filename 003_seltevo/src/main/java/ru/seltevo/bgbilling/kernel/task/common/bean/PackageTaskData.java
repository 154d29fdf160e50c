/*
 * Carries the settings of a package task: schedule values for month, day, hour, day of week and
 * min, a Period, a priority, an on/off TaskStatus, a comment and the list of DependentTask entries
 * attached to it. Getters carry JAXB annotations and setters return this for chaining. The getter
 * for the dependent list has no annotation.
 */
package ru.seltevo.bgbilling.kernel.task.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

import java.util.List;

import ru.seltevo.common.model.Id;
import ru.seltevo.common.model.Period;

public class PackageTaskData
        extends Id
{
    /**
     * The schedule fields default to 0. min is a long, while the others are int.
     */
    private int month = 0;
    private int day = 0;
    private int hour = 0;
    private int dayOfWeek = 0;
    private long min = 0;

    private Period period;

    private int priority;

    /**
     * Unlike DependentTask, which defaults to ENABLE, a package task starts as DISABLE until
     * setTaskStatus is called.
     */
    private TaskStatus taskStatus = TaskStatus.DISABLE;

    private String comment;

    private List<DependentTask> dependentTasks;

    @XmlAttribute
    public int getMonth()
    {
        return month;
    }

    @XmlAttribute
    public int getDay()
    {
        return day;
    }

    @XmlAttribute
    public int getHour()
    {
        return hour;
    }

    @XmlAttribute
    public int getDayOfWeek()
    {
        return dayOfWeek;
    }

    @XmlAttribute
    public long getMin()
    {
        return min;
    }

    @XmlElement
    public Period getPeriod()
    {
        return period;
    }

    @XmlAttribute
    public int getPriority()
    {
        return priority;
    }

    /**
     * Here the status is an XML element, whereas DependentTask exposes its status as an attribute.
     */
    @XmlElement
    public TaskStatus getTaskStatus()
    {
        return taskStatus;
    }

    @XmlElement
    public String getComment()
    {
        return comment;
    }

    public List<DependentTask> getDependentTasks()
    {
        return dependentTasks;
    }

    @Override
    public PackageTaskData setId(int id)
    {
        super.setId(id);
        return this;
    }

    public PackageTaskData setMonth(int month)
    {
        this.month = month;
        return this;
    }

    public PackageTaskData setDay(int day)
    {
        this.day = day;
        return this;
    }

    public PackageTaskData setHour(int hour)
    {
        this.hour = hour;
        return this;
    }

    public PackageTaskData setDayOfWeek(int dayOfWeek)
    {
        this.dayOfWeek = dayOfWeek;
        return this;
    }

    public PackageTaskData setMin(long min)
    {
        this.min = min;
        return this;
    }

    public PackageTaskData setPeriod(Period period)
    {
        this.period = period;
        return this;
    }

    public PackageTaskData setPriority(int priority)
    {
        this.priority = priority;
        return this;
    }

    public PackageTaskData setTaskStatus(TaskStatus taskStatus)
    {
        this.taskStatus = taskStatus;
        return this;
    }

    public PackageTaskData setComment(String comment)
    {
        this.comment = comment;
        return this;
    }

    /**
     * Stores the given list reference itself, so later changes to that list are seen through
     * getDependentTasks.
     */
    public PackageTaskData setDependentTasks(List<DependentTask> dependentTasks)
    {
        this.dependentTasks = dependentTasks;
        return this;
    }

}
