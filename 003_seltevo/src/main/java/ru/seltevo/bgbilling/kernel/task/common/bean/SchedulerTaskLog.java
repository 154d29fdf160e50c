/*
 * Records one run of a scheduler task: the task id and title, plus start and finish times held as
 * epoch milliseconds. From these it derives the duration and a readable toString.
 */
package ru.seltevo.bgbilling.kernel.task.common.bean;

import java.util.Date;

import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.model.Id;

public class SchedulerTaskLog
        extends Id
{
    private int taskId;

    private String taskTitle;

    private long startTime;

    private long finishTime;

    public SchedulerTaskLog()
    {
        // empty
    }

    /**
     * A plain difference with no check on order: start 1000 and finish 3500 give 2500, and a
     * finish left at 0 gives a negative value.
     */
    public long getDuration()
    {
        return finishTime - startTime;
    }

    public long getFinishTime()
    {
        return finishTime;
    }

    public long getStartTime()
    {
        return startTime;
    }

    public int getTaskId()
    {
        return taskId;
    }

    public String getTaskTitle()
    {
        return taskTitle;
    }

    public SchedulerTaskLog setFinishTime(long finishTime)
    {
        this.finishTime = finishTime;
        return this;
    }

    @Override
    public SchedulerTaskLog setId(int id)
    {
        super.setId(id);
        return this;
    }

    public SchedulerTaskLog setStartTime(long startTime)
    {
        this.startTime = startTime;
        return this;
    }

    public SchedulerTaskLog setTaskId(int taskId)
    {
        this.taskId = taskId;
        return this;
    }

    public SchedulerTaskLog setTaskTitle(String taskTitle)
    {
        this.taskTitle = taskTitle;
        return this;
    }

    @Override
    public String toString()
    {
        // Both times are wrapped in Date and formatted to the millisecond; the title is not
        // printed.
        return "TaskId = " + taskId + "( " + TimeUtils.format(new Date(startTime), "dd.MM.yyyy HH:mm:ss.SSS") + " -> "
                + TimeUtils.format(new Date(finishTime), "dd.MM.yyyy HH:mm:ss.SSS") + ")";
    }
}
