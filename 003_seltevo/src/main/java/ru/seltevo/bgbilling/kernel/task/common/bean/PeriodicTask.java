/*
 * Bean for a periodic server process: the id and title from IdTitle plus the times of its last and
 * next run, both exported as XML attributes. Every setter returns this, so an instance can be
 * filled in one chained expression.
 */
package ru.seltevo.bgbilling.kernel.task.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.Date;

import ru.seltevo.common.model.IdTitle;

/**
 * Периодический процесс сервера и время его запусков.
 */
public class PeriodicTask
    extends IdTitle
{
    private Date lastRunTime;
    private Date nextRunTime;

    @XmlAttribute
    public Date getLastRunTime()
    {
        return lastRunTime;
    }

    @XmlAttribute
    public Date getNextRunTime()
    {
        return nextRunTime;
    }

    /**
     * Overridden only to narrow the return type, so a chain such as setId(1).setLastRunTime(date)
     * still reaches this class's setters.
     */
    @Override
    public PeriodicTask setId( int id )
    {
        super.setId( id );
        return this;
    }

    @Override
    public PeriodicTask setTitle( String title )
    {
        super.setTitle( title );
        return this;
    }

    public PeriodicTask setLastRunTime( Date lastRunTime )
    {
        this.lastRunTime = lastRunTime;
        return this;
    }

    public PeriodicTask setNextRunTime( Date nextRunTime )
    {
        this.nextRunTime = nextRunTime;
        return this;
    }
}
