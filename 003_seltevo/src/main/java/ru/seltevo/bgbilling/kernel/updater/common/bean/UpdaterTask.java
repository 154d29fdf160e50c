/*
 * Mutable bean describing one updater task: id, implementing class name, title, comment, run date
 * and log status. Each setter returns this, so a task can be built in one chained expression such
 * as new UpdaterTask().setId(5).setStatus(s).
 */
package ru.seltevo.bgbilling.kernel.updater.common.bean;

import java.util.Date;

/**
 * Задача апдейтера.
 */
public class UpdaterTask
{
    private int id;
    private String taskClass = null;
    private String title = null;
    private String comment = null;
    private Date runDate = null;
    /**
     * A new task starts as NORUN, with id 0 and every other reference field null, until a setter
     * changes it.
     */
    private UpdaterTaskLogStatus status = UpdaterTaskLogStatus.NORUN;

    public UpdaterTask()
    {
    }

    public int getId()
    {
        return id;
    }

    public UpdaterTask setId(int id)
    {
        this.id = id;

        return this;
    }

    public String getTaskClass()
    {
        return taskClass;
    }

    public UpdaterTask setTaskClass(String taskClass)
    {
        this.taskClass = taskClass;

        return this;
    }

    public String getTitle()
    {
        return title;
    }

    public UpdaterTask setTitle(String title)
    {
        this.title = title;

        return this;
    }

    public String getComment()
    {
        return comment;
    }

    public UpdaterTask setComment(String comment)
    {
        this.comment = comment;

        return this;
    }

    public Date getRunDate()
    {
        return runDate;
    }

    public UpdaterTask setRunDate(Date runDate)
    {
        this.runDate = runDate;

        return this;
    }

    public UpdaterTaskLogStatus getStatus()
    {
        return status;
    }

    public UpdaterTask setStatus(UpdaterTaskLogStatus status)
    {
        this.status = status;

        return this;
    }
}
