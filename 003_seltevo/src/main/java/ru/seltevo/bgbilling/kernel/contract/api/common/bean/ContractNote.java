/*
 * Holds one note attached to a contract: the id and title inherited from IdTitle, plus a contract
 * id, a user id, a timestamp, the note text and a visibility flag. Every setter returns this,
 * including the overridden setId and setTitle, so values can be chained in one expression. The id,
 * contract id, user id, timestamp and visibility flag are exposed as XML attributes, and the
 * timestamp passes through a LocalDateTime adapter.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.time.LocalDateTime;
import java.util.Date;

import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.xml.XmlAdapters;

public class ContractNote
	extends IdTitle
{
	private int contractId;

	private String comment;

	private LocalDateTime dateTime;

	private int userId;

	/**
	 * A new note starts with visible false until setVisible(true) is called.
	 */
	private boolean visible = false;

	@XmlAttribute
	public int getContractId()
	{
		return contractId;
	}

	public ContractNote setContractId( int contractId )
	{
		this.contractId = contractId;

		return this;
	}

	@XmlAttribute
	@XmlJavaTypeAdapter(type = LocalDateTime.class, value = XmlAdapters.LocalDateTimeAdapter.class)
	public LocalDateTime getDateTime()
	{
		return dateTime;
	}

	public ContractNote setDateTime( LocalDateTime time )
	{
		this.dateTime = time;

		return this;
	}

	/**
	 * Converts dateTime to a java.util.Date through TimeUtils on each call, and returns null while
	 * dateTime is unset instead of passing null to the converter.
	 */
	public Date getDate()
	{
		return dateTime != null ? TimeUtils.convertLocalDateTimeToDate( dateTime ) : null;
	}


	@XmlAttribute
	public int getUserId()
	{
		return userId;
	}

	public ContractNote setUserId( int userId )
	{
		this.userId = userId;

		return this;
	}

	@XmlAttribute
	public boolean isVisible()
	{
		return visible;
	}

	public ContractNote setVisible( boolean visible )
	{
		this.visible = visible;

		return this;
	}

	public String getComment()
	{
		return comment;
	}

	public ContractNote setComment( String comment )
	{
		this.comment = comment;

		return this;
	}

	/**
	 * Overridden only to narrow the return type, so a chain that starts on a ContractNote keeps
	 * returning ContractNote.
	 */
	@Override
	public ContractNote setTitle( String title )
	{
		super.setTitle( title );

		return this;
	}

	@Override
	public ContractNote setId( int id )
	{
		super.setId( id );

		return this;
	}
}
