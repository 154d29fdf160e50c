/*
 * Holds one row of the monthly user query log as BGSQueryLogDao reads it; each setter returns the
 * entry so the DAO fills it in a single chain.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.server.bean;

import java.util.Date;

/**
 * Запись журнала запросов пользователей (query_log_ГГГГММ).
 */
public class BGSQueryLogEntry
{
	/**
	 * Read from the dt column.
	 */
	private Date time;
	/**
	 * Read from the user column.
	 */
	private int userId;
	private String ip;
	/**
	 * Module as the log stores it, as text, unlike the numeric module code used in search
	 * parameters.
	 */
	private String module;
	private String action;
	/**
	 * Read from the cid column.
	 */
	private int contractId;
	/**
	 * Text of the logged query.
	 */
	private String query;

	public Date getTime()
	{
		return time;
	}

	public BGSQueryLogEntry setTime( Date time )
	{
		this.time = time;
		return this;
	}

	public int getUserId()
	{
		return userId;
	}

	public BGSQueryLogEntry setUserId( int userId )
	{
		this.userId = userId;
		return this;
	}

	public String getIp()
	{
		return ip;
	}

	public BGSQueryLogEntry setIp( String ip )
	{
		this.ip = ip;
		return this;
	}

	public String getModule()
	{
		return module;
	}

	public BGSQueryLogEntry setModule( String module )
	{
		this.module = module;
		return this;
	}

	public String getAction()
	{
		return action;
	}

	public BGSQueryLogEntry setAction( String action )
	{
		this.action = action;
		return this;
	}

	public int getContractId()
	{
		return contractId;
	}

	public BGSQueryLogEntry setContractId( int contractId )
	{
		this.contractId = contractId;
		return this;
	}

	public String getQuery()
	{
		return query;
	}

	public BGSQueryLogEntry setQuery( String query )
	{
		this.query = query;
		return this;
	}
}
