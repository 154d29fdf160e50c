/*
 * Scheduler job description passed as XML: id, group and name, the class to run with its parameter
 * string, concurrency and persistence flags, and a version number. Each setter returns this, so a
 * job can be filled by chaining after the no-argument constructor, or given whole through the full
 * constructor. When and how often the job runs lives in its separate trigger records, which point
 * back to it by id.
 */
package ru.seltevo.oss.kernel.job.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.io.Serializable;

/**
 * Задача планировщика: класс, который выполняется, и его параметры. Когда запускать задачу,
 * описывают её триггеры ({@link JobTrigger}).
 */
public class Job
	implements Serializable
{
	private long id;
	private String group;
	private String name;
	private String className;
	private boolean concurrent;
	private boolean persistent;
	private String params;
	/**
	 * Carried alongside the id; this class only stores it and never changes it on its own.
	 */
	private long version;

	public Job()
	{
	}

	/**
	 * Arguments follow the field order: id, group, name, className, concurrent, persistent,
	 * params, version.
	 */
	public Job( long id, String group, String name, String className, boolean concurrent, boolean persistent, String params, long version )
	{
		this.id = id;
		this.group = group;
		this.name = name;
		this.className = className;
		this.concurrent = concurrent;
		this.persistent = persistent;
		this.params = params;
		this.version = version;
	}

	@XmlAttribute
	public long getId()
	{
		return id;
	}

	@XmlAttribute
	public String getGroup()
	{
		return group;
	}

	@XmlAttribute
	public String getName()
	{
		return name;
	}

	@XmlAttribute
	public String getClassName()
	{
		return className;
	}

	/**
	 * Можно ли запускать задачу, пока не закончился её предыдущий запуск.
	 */
	@XmlAttribute
	public boolean isConcurrent()
	{
		return concurrent;
	}

	@XmlAttribute
	public boolean isPersistent()
	{
		return persistent;
	}

	/**
	 * Kept as one opaque string; nothing in this class parses it.
	 */
	public String getParams()
	{
		return params;
	}

	@XmlAttribute
	public long getVersion()
	{
		return version;
	}

	public Job setId( long id )
	{
		this.id = id;
		return this;
	}

	public Job setGroup( String group )
	{
		this.group = group;
		return this;
	}

	public Job setName( String name )
	{
		this.name = name;
		return this;
	}

	public Job setClassName( String className )
	{
		this.className = className;
		return this;
	}

	public Job setConcurrent( boolean concurrent )
	{
		this.concurrent = concurrent;
		return this;
	}

	public Job setPersistent( boolean persistent )
	{
		this.persistent = persistent;
		return this;
	}

	public Job setParams( String params )
	{
		this.params = params;
		return this;
	}

	public Job setVersion( long version )
	{
		this.version = version;
		return this;
	}
}
