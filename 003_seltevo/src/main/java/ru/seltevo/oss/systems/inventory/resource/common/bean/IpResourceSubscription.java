/*
 * Assigns an address range from a resource block to a subscriber for a date period. Its XML form
 * uses the short attribute names addrFrom, addrTo and ipResId for the addresses and the block id.
 * Setters store values as given and return this for chaining.
 */
package ru.seltevo.oss.systems.inventory.resource.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.Date;

import ru.seltevo.common.model.Id;

public class IpResourceSubscription extends Id
{
	/**
	 * Block id, marshalled as the ipResId attribute.
	 */
	private int ipResourseId;
	/**
	 * Address arrays are stored and returned by reference, not copied.
	 */
	private byte[] addressFrom;
	private byte[] addressTo;
	private Date dateFrom;
	private Date dateTo;
	private int subscriberId;
	private String subscriberTitle;

	/**
	 * Renamed in XML to addrFrom; any reader of the XML must use that name.
	 */
	public @XmlAttribute(name = "addrFrom")
	byte[] getAddressFrom()
	{
		return addressFrom;
	}

	public @XmlAttribute(name = "addrTo")
	byte[] getAddressTo()
	{
		return addressTo;
	}

	public @XmlAttribute
	Date getDateFrom()
	{
		return dateFrom;
	}

	public @XmlAttribute
	Date getDateTo()
	{
		return dateTo;
	}

	/**
	 * The XML attribute is ipResId, not the Java property name.
	 */
	public @XmlAttribute(name = "ipResId")
	int getIpResourseId()
	{
		return ipResourseId;
	}

	public @XmlAttribute
	int getSubscriberId()
	{
		return subscriberId;
	}

	public @XmlAttribute
	String getSubscriberTitle()
	{
		return subscriberTitle;
	}

	public IpResourceSubscription setAddressFrom(byte[] addressFrom)
	{
		this.addressFrom = addressFrom;

		return this;
	}

	public IpResourceSubscription setAddressTo(byte[] addressTo)
	{
		this.addressTo = addressTo;

		return this;
	}

	public IpResourceSubscription setDateFrom(Date dateFrom)
	{
		this.dateFrom = dateFrom;

		return this;
	}

	public IpResourceSubscription setDateTo(Date dateTo)
	{
		this.dateTo = dateTo;

		return this;
	}

	@Override
	public IpResourceSubscription setId(int id)
	{
		super.setId(id);

		return this;
	}

	public IpResourceSubscription setIpResourseId(int ipResourseId)
	{
		this.ipResourseId = ipResourseId;

		return this;
	}

	public IpResourceSubscription setSubscriberId(int subscriberId)
	{
		this.subscriberId = subscriberId;

		return this;
	}

	public IpResourceSubscription setSubscriberTitle(String subscriberTitle)
	{
		this.subscriberTitle = subscriberTitle;

		return this;
	}
}
