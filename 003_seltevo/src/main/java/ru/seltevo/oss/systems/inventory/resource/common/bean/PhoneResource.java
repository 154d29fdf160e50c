/*
 * Describes a block of phone numbers within one category: an id inherited from Id, the number
 * bounds and optional validity dates. JAXB maps every field except the comment to an attribute,
 * and the comment to an element. Setters return this for chaining.
 */
package ru.seltevo.oss.systems.inventory.resource.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

import java.util.Date;

import ru.seltevo.common.model.Id;

/**
 * Блок телефонных номеров категории: номера с phoneFrom по phoneTo включительно, действующие в
 * периоде dateFrom - dateTo (null - без ограничения).
 */
public class PhoneResource
	extends Id
{
	private int categoryId;
	/**
	 * Held as a long because full phone numbers go beyond the int range; for example, 79001234567
	 * is greater than 2147483647.
	 */
	private long phoneFrom;
	private long phoneTo;
	private Date dateFrom;
	private Date dateTo;
	private String comment;

	@XmlAttribute
	public int getCategoryId()
	{
		return categoryId;
	}

	@XmlAttribute
	public long getPhoneFrom()
	{
		return phoneFrom;
	}

	@XmlAttribute
	public long getPhoneTo()
	{
		return phoneTo;
	}

	@XmlAttribute
	public Date getDateFrom()
	{
		return dateFrom;
	}

	@XmlAttribute
	public Date getDateTo()
	{
		return dateTo;
	}

	@XmlElement
	public String getComment()
	{
		return comment;
	}

	/**
	 * Overridden only to narrow the return type, so that a setter chain can begin with setId.
	 */
	@Override
	public PhoneResource setId( int id )
	{
		super.setId( id );
		return this;
	}

	public PhoneResource setCategoryId( int categoryId )
	{
		this.categoryId = categoryId;
		return this;
	}

	public PhoneResource setPhoneFrom( long phoneFrom )
	{
		this.phoneFrom = phoneFrom;
		return this;
	}

	public PhoneResource setPhoneTo( long phoneTo )
	{
		this.phoneTo = phoneTo;
		return this;
	}

	public PhoneResource setDateFrom( Date dateFrom )
	{
		this.dateFrom = dateFrom;
		return this;
	}

	public PhoneResource setDateTo( Date dateTo )
	{
		this.dateTo = dateTo;
		return this;
	}

	public PhoneResource setComment( String comment )
	{
		this.comment = comment;
		return this;
	}
}
