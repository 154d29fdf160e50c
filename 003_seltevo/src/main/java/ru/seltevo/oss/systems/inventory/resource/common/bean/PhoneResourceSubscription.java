/*
 * Assigns one phone number from a phone resource block to a subscriber for a date period. Setters
 * store values unchanged and return this for chaining.
 */
package ru.seltevo.oss.systems.inventory.resource.common.bean;

import java.util.Date;

import ru.seltevo.common.model.Id;

public class PhoneResourceSubscription extends Id
{
	private int phoneResourseId;
	/**
	 * Stored as a long, so a number with leading zeros loses them: for example "0123" is held as
	 * 123.
	 */
	private long phone;
	private Date dateFrom;
	private Date dateTo;
	private int subscriberId;
	private String subscriberTitle;

	public Date getDateFrom()
	{
		return dateFrom;
	}

	public Date getDateTo()
	{
		return dateTo;
	}

	public long getPhone()
	{
		return phone;
	}

	public int getPhoneResourseId()
	{
		return phoneResourseId;
	}

	public int getSubscriberId()
	{
		return subscriberId;
	}

	public String getSubscriberTitle()
	{
		return subscriberTitle;
	}

	public PhoneResourceSubscription setDateFrom(Date dateFrom)
	{
		this.dateFrom = dateFrom;

		return this;
	}

	public PhoneResourceSubscription setDateTo(Date dateTo)
	{
		this.dateTo = dateTo;

		return this;
	}

	/**
	 * Covariant override so setId can start a chain that keeps this type.
	 */
	@Override
	public PhoneResourceSubscription setId(int id)
	{
		super.setId(id);

		return this;
	}

	public PhoneResourceSubscription setPhone(long phone)
	{
		this.phone = phone;

		return this;
	}

	public PhoneResourceSubscription setPhoneResourseId(int phoneResourseId)
	{
		this.phoneResourseId = phoneResourseId;

		return this;
	}

	public PhoneResourceSubscription setSubscriberId(int subscriberId)
	{
		this.subscriberId = subscriberId;

		return this;
	}

	public PhoneResourceSubscription setSubscriberTitle(String subscriberTitle)
	{
		this.subscriberTitle = subscriberTitle;

		return this;
	}
}
