/*
 * Trigger record for a job: jobId links it to a Job, timeFrom and timeTo bound it in time, type
 * and data choose the schedule, and fireCount with the previous and next fire times record its
 * runs. It has only the implicit no-argument constructor, so it is built field by field through
 * setters that return this. Dates are stored by reference, as given.
 */
package ru.seltevo.oss.kernel.job.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.io.Serializable;
import java.util.Date;

/**
 * Триггер задачи: когда и как часто её запускать. type 0 - однократный запуск в timeFrom,
 * type 1 - по расписанию из data (строки вида "hour=3").
 */
public class JobTrigger
	implements Serializable
{
	private long id;
	/**
	 * Id of the owning Job; it stays 0 until set.
	 */
	private long jobId;
	private Date timeFrom;
	private Date timeTo;
	private boolean persistent;
	/**
	 * Held as a short; nothing in this class limits it to the two values the class comment names.
	 */
	private short type;
	/**
	 * Read together with type; nothing in this class parses the text.
	 */
	private String data;
	private long version;
	/**
	 * Run history fields: this class only stores what it is given and never updates the count or
	 * the fire times itself.
	 */
	private long fireCount;
	private Date fireTimePrev;
	private Date fireTimeNext;

	@XmlAttribute
	public long getId()
	{
		return id;
	}

	@XmlAttribute
	public long getJobId()
	{
		return jobId;
	}

	@XmlAttribute
	public Date getTimeFrom()
	{
		return timeFrom;
	}

	@XmlAttribute
	public Date getTimeTo()
	{
		return timeTo;
	}

	@XmlAttribute
	public boolean isPersistent()
	{
		return persistent;
	}

	@XmlAttribute
	public short getType()
	{
		return type;
	}

	public String getData()
	{
		return data;
	}

	@XmlAttribute
	public long getVersion()
	{
		return version;
	}

	@XmlAttribute
	public long getFireCount()
	{
		return fireCount;
	}

	@XmlAttribute
	public Date getFireTimePrev()
	{
		return fireTimePrev;
	}

	@XmlAttribute
	public Date getFireTimeNext()
	{
		return fireTimeNext;
	}

	public JobTrigger setId( long id )
	{
		this.id = id;
		return this;
	}

	public JobTrigger setJobId( long jobId )
	{
		this.jobId = jobId;
		return this;
	}

	public JobTrigger setTimeFrom( Date timeFrom )
	{
		this.timeFrom = timeFrom;
		return this;
	}

	public JobTrigger setTimeTo( Date timeTo )
	{
		this.timeTo = timeTo;
		return this;
	}

	public JobTrigger setPersistent( boolean persistent )
	{
		this.persistent = persistent;
		return this;
	}

	public JobTrigger setType( short type )
	{
		this.type = type;
		return this;
	}

	public JobTrigger setData( String data )
	{
		this.data = data;
		return this;
	}

	public JobTrigger setVersion( long version )
	{
		this.version = version;
		return this;
	}

	public JobTrigger setFireCount( long fireCount )
	{
		this.fireCount = fireCount;
		return this;
	}

	public JobTrigger setFireTimePrev( Date fireTimePrev )
	{
		this.fireTimePrev = fireTimePrev;
		return this;
	}

	public JobTrigger setFireTimeNext( Date fireTimeNext )
	{
		this.fireTimeNext = fireTimeNext;
		return this;
	}
}
