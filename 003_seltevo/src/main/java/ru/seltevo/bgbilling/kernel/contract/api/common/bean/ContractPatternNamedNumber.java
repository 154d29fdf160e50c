/*
 * Carries a titled entry with an index, a count and an optional comment, on top of IdTitle's id
 * and title. Neither constructor sets the id: the four-argument one fills title, comment, index
 * and count in one step, and the chaining setters cover everything else. Index, count and comment
 * are exposed as XML attributes.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.common.model.IdTitle;

public class ContractPatternNamedNumber
	extends IdTitle
{
	private int index;

	private int countNumber;

	private String comment = null;

	public ContractPatternNamedNumber()
	{
	}

	public ContractPatternNamedNumber( String title, String comment, int index, int countNumber )
	{
		super.setTitle( title );
		this.comment = comment;
		this.index = index;
		this.countNumber = countNumber;
	}

	@XmlAttribute
	public String getComment()
	{
		return comment;
	}

	@XmlAttribute
	public int getCountNumber()
	{
		return countNumber;
	}

	@XmlAttribute
	public int getIndex()
	{
		return index;
	}

	public ContractPatternNamedNumber setComment( String comment )
	{
		this.comment = comment;
		return this;
	}

	public ContractPatternNamedNumber setCountNumber( int countNumber )
	{
		this.countNumber = countNumber;
		return this;
	}

	@Override
	public ContractPatternNamedNumber setId( int id )
	{
		super.setId( id );
		return this;
	}

	public ContractPatternNamedNumber setIndex( int index )
	{
		this.index = index;
		return this;
	}

	@Override
	public ContractPatternNamedNumber setTitle( String title )
	{
		super.setTitle( title );
		return this;
	}
}
