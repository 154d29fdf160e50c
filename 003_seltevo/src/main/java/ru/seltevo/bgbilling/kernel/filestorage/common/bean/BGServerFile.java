/*
 * Holds the metadata of one stored file: owner, contract, user, size, date, title, comment and
 * uuid. Every setter returns this, so calls can be chained. The two static JSON methods use the
 * same keys and the same date pattern, so one can read what the other writes.
 */
package ru.seltevo.bgbilling.kernel.filestorage.common.bean;

import java.util.Date;
import java.util.Objects;

import org.json.JSONObject;

import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.model.Idable;

/**
 * Класс описывающий параметры файла
 */
public class BGServerFile implements Idable, Cloneable 
{
	private int id;
	private int ownerId;
	private int contractId;
	/**
	 * -1 for userId and size appears to mark "not set". A record read by fromJSON without these
	 * keys gets 0 instead, because optInt and optLong default to 0.
	 */
	private int userId = -1;
	private long size = -1;
	private Date date = null;
	private String title = null;
	private String comment = null;
	private String uuid = "";

	@Override
	public BGServerFile clone()
	{
		try
		{
			// super.clone is a shallow copy, so the copy shares the same Date object with the
			// original. Resetting id to 0 makes the copy read as a record that has not been saved.
			BGServerFile copy = (BGServerFile)super.clone();
			copy.setId( 0 );
			return copy;
		}
		catch( CloneNotSupportedException e )
		{
			throw new RuntimeException( e );
		}
	}

	public String getComment()
	{
		return comment;
	}

	public int getContractId()
	{
		return contractId;
	}
	
	public Date getDate()
	{
		return date;
	}

	@Override
	public int getId()
	{
		return id;
	}

	public int getOwnerId()
	{
		return ownerId;
	}

	public long getSize()
	{
		return size;
	}

	public String getTitle()
	{
		return title;
	}

	public int getUserId()
	{
		return userId;
	}

	public String getUuid()
	{
		return uuid;
	}

	public BGServerFile setComment( String comment )
	{
		this.comment = comment;
		return this;
	}

	public BGServerFile setContractId( int contractId )
	{
		this.contractId = contractId;
		return this;
	}
	
	public BGServerFile setDate( Date date )
	{
		this.date = date;
		return this;
	}

	public BGServerFile setId( int id )
	{
		this.id = id;
		return this;
	}

	public BGServerFile setOwnerId( int ownerId )
	{
		this.ownerId = ownerId;
		return this;
	}

	public BGServerFile setSize( long size )
	{
		this.size = size;
		return this;
	}

	public BGServerFile setTitle( String title )
	{
		this.title = title;
		return this;
	}

	public BGServerFile setUserId( int userId )
	{
		this.userId = userId;
		return this;
	}

	public BGServerFile setUuid( String uuid )
	{
		this.uuid = uuid;
		return this;
	}

	public static void fromJSON( JSONObject jsonObject, BGServerFile bgServerFile )
	{
		Objects.requireNonNull( jsonObject );
		Objects.requireNonNull( bgServerFile );

		// Each opt call fills in a default for a missing key: 0 for numbers and "" for strings. A
		// JSON with no "title" therefore sets title to "", not null.
		bgServerFile.setId( jsonObject.optInt( "id" ) );
		bgServerFile.setOwnerId( jsonObject.optInt( "ownerId" ) );
		bgServerFile.setContractId( jsonObject.optInt( "contractId" ) );
		bgServerFile.setUserId( jsonObject.optInt( "userId" ) );
		bgServerFile.setSize( jsonObject.optLong( "size" ) );
		bgServerFile.setDate( TimeUtils.parseDate( jsonObject.optString( "date" ), "dd.MM.yyyy HH:mm:ss" ) );
		bgServerFile.setTitle( jsonObject.optString( "title" ) );
		bgServerFile.setComment( jsonObject.optString( "comment" ) );
		bgServerFile.setUuid( jsonObject.optString( "uuid" ) );
	}

	public static void toJSON( BGServerFile bgServerFile, JSONObject jsonObject )
	{
		Objects.requireNonNull( jsonObject );
		Objects.requireNonNull( bgServerFile );

		jsonObject.put( "id", bgServerFile.getId() );
		jsonObject.put( "ownerId", bgServerFile.getOwnerId() );
		jsonObject.put( "contractId", bgServerFile.getContractId() );
		jsonObject.put( "userId", bgServerFile.getUserId() );
		jsonObject.put( "size", bgServerFile.getSize() );
		// With this pattern, milliseconds are dropped. A date of 12:00:00.750 comes back from
		// fromJSON as 12:00:00.
		jsonObject.put( "date", TimeUtils.format( bgServerFile.getDate(), "dd.MM.yyyy HH:mm:ss" ) );
		// org.json's put removes the key when the value is null. A null title or comment is left
		// out here and returns as "" through fromJSON.
		jsonObject.put( "title", bgServerFile.getTitle() );
		jsonObject.put( "comment", bgServerFile.getComment() );
		jsonObject.put( "uuid", bgServerFile.getUuid() );
	}
}
