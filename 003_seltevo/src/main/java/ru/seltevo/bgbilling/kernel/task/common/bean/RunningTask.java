/*
 * Describes a task that is queued or running, with a description, a start time and a status text
 * that tracks the executed flag.
 */
package ru.seltevo.bgbilling.kernel.task.common.bean;

import java.util.Date;

import ru.seltevo.common.model.Id;

public class RunningTask extends Id
{
    private String description = "";

    private boolean executed = false;

    private String status = "";

    private Date startTime = null;

    public String getDescription()
    {
        return description;
    }

    public Date getStartTime()
    {
        return startTime;
    }

    public String getStatus()
    {
        return status;
    }

    public boolean isExecuted()
    {
        return executed;
    }

    public RunningTask setDescription(String description)
    {
        this.description = description;
        return this;
    }

    /**
     * The status text is set only here: true gives the text for running and false the text for
     * queued. Before the first call it stays empty.
     */
    public RunningTask setExecuted(boolean executed)
    {
        this.executed = executed;
        this.status = ((executed) ? "Выполняется" : "В очереди");
        return this;
    }

    @Override
    public RunningTask setId(int id)
    {
        super.setId(id);
        return this;
    }

    public RunningTask setStartTime(Date executionTime)
    {
        this.startTime = executionTime;
        return this;
    }
}
