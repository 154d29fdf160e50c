/*
 * Bean for one run of an updater task: its own id, the id of its task, run date, status and the
 * user id. Chained setters return this.
 */
package ru.seltevo.bgbilling.kernel.updater.common.bean;

import java.util.Date;

/**
 * Запуск задачи апдейтера.
 */
public class UpdaterTaskLog
{
    private int id;
    private int taskId;
    private Date runDate;
    /**
     * Defaults to NORUN, so getStatus returns a value even if setStatus is never called. Only an
     * explicit setStatus(null) makes it null. The int fields start at 0 and runDate at null.
     */
    private UpdaterTaskLogStatus status = UpdaterTaskLogStatus.NORUN;
    private int userId;

    public int getId()
    {
        return id;
    }

    public int getTaskId()
    {
        return taskId;
    }

    public Date getRunDate()
    {
        return runDate;
    }

    public UpdaterTaskLogStatus getStatus()
    {
        return status;
    }

    public int getUserId()
    {
        return userId;
    }

    public UpdaterTaskLog setId( int id )
    {
        this.id = id;
        return this;
    }

    public UpdaterTaskLog setTaskId( int taskId )
    {
        this.taskId = taskId;
        return this;
    }

    public UpdaterTaskLog setRunDate( Date runDate )
    {
        this.runDate = runDate;
        return this;
    }

    public UpdaterTaskLog setStatus( UpdaterTaskLogStatus status )
    {
        this.status = status;
        return this;
    }

    public UpdaterTaskLog setUserId( int userId )
    {
        this.userId = userId;
        return this;
    }
}
