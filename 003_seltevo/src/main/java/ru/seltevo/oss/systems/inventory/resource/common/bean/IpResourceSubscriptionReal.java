/*
 * Address range held by a subscriber for a date period, without a resource-block id and without
 * JAXB annotations, unlike IpResourceSubscription. Setters store values unchanged and return this
 * for chaining.
 */
package ru.seltevo.oss.systems.inventory.resource.common.bean;

import java.util.Date;

import ru.seltevo.common.model.Id;

public class IpResourceSubscriptionReal extends Id
{
	/**
	 * Arrays are kept by reference, so a caller that mutates the array it passed in changes this
	 * object.
	 */
	private byte[] addressFrom;
	private byte[] addressTo;
	private Date dateFrom;
	private Date dateTo;
	private int subscriberId;
	private String subscriberTitle;

	public byte[]getAddressFrom()
	{
		return addressFrom;
	}

	public byte[]getAddressTo()
	{
		return addressTo;
	}

	public Date getDateFrom()
	{
		return dateFrom;
	}

	public Date getDateTo()
	{
		return dateTo;
	}

	public int getSubscriberId()
	{
		return subscriberId;
	}

	public String getSubscriberTitle()
	{
		return subscriberTitle;
	}

	public IpResourceSubscriptionReal setAddressFrom(byte[] addressFrom)
	{
		this.addressFrom = addressFrom;

		return this;
	}

	public IpResourceSubscriptionReal setAddressTo(byte[] addressTo)
	{
		this.addressTo = addressTo;

		return this;
	}

	public IpResourceSubscriptionReal setDateFrom(Date dateFrom)
	{
		this.dateFrom = dateFrom;

		return this;
	}

	public IpResourceSubscriptionReal setDateTo(Date dateTo)
	{
		this.dateTo = dateTo;

		return this;
	}

	/**
	 * Covariant override so a chain that starts with setId keeps this type.
	 */
	@Override
	public IpResourceSubscriptionReal setId(int id)
	{
		super.setId(id);

		return this;
	}

	public IpResourceSubscriptionReal setSubscriberId(int subscriberId)
	{
		this.subscriberId = subscriberId;

		return this;
	}

	public IpResourceSubscriptionReal setSubscriberTitle(String subscriberTitle)
	{
		this.subscriberTitle = subscriberTitle;

		return this;
	}
}
