/*
 * Block of IP addresses given as start and end byte arrays, with a prefix length, validity dates,
 * router, subnet mask, DNS, reserve flags, config and comment. toString builds the display text: a
 * 16-byte start address is formatted as one network via IpNet.toRFCString, and any other length
 * formats each end with IpAddress.toString joined by "-". In both cases the id is appended in
 * parentheses, and getGuiTitle returns that text. Setters return this for chaining.
 */
package ru.seltevo.oss.systems.inventory.resource.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlTransient;

import java.util.Date;

import ru.seltevo.common.inet.IpAddress;
import ru.seltevo.common.inet.IpNet;
import ru.seltevo.common.model.GuiTitlable;
import ru.seltevo.common.model.Id;

/**
 * Блок ip ресурсов
 */
public class IpResource
	extends Id
	implements GuiTitlable
{
	private int categoryId;
	/**
	 * Setters and getters pass the array reference through unchanged. A caller that later modifies
	 * its array therefore changes this block.
	 */
	private byte[] addressFrom;
	private byte[] addressTo;
	private short prefixLength;
	private Date dateFrom;
	private Date dateTo;
	private String router;
	private String subnetMask;
	private String dns;
	/**
	 * Both reserve flags default to false until set.
	 */
	private boolean reserveStart = false;
	private boolean reserveEnd = false;
	private String config;
	private String comment;

	public @XmlAttribute byte[] getAddressFrom()
	{
		return addressFrom;
	}

	public @XmlAttribute byte[] getAddressTo()
	{
		return addressTo;
	}

	public @XmlAttribute int getCategoryId()
	{
		return categoryId;
	}

	/**
	 * Marshalled as an XML element, unlike the other annotated properties, which are attributes.
	 */
	public @XmlElement String getComment()
	{
		return comment;
	}

	public String getConfig()
	{
		return config;
	}

	public @XmlAttribute Date getDateFrom()
	{
		return dateFrom;
	}

	public @XmlAttribute Date getDateTo()
	{
		return dateTo;
	}

	public @XmlAttribute String getDns()
	{
		return dns;
	}

	/**
	 * Derived from toString, so it is excluded from XML.
	 */
	public @XmlTransient @Override String getGuiTitle()
	{
		return toString();
	}

	public @XmlAttribute short getPrefixLength()
	{
		return prefixLength;
	}

	public @XmlAttribute String getRouter()
	{
		return router;
	}

	public @XmlAttribute String getSubnetMask()
	{
		return subnetMask;
	}

	public @XmlAttribute boolean isReserveEnd()
	{
		return reserveEnd;
	}

	public @XmlAttribute boolean isReserveStart()
	{
		return reserveStart;
	}

	public IpResource setAddressFrom(byte[] addressFrom)
	{
		this.addressFrom = addressFrom;

		return this;
	}

	public IpResource setAddressTo(byte[] addressTo)
	{
		this.addressTo = addressTo;

		return this;
	}

	public IpResource setCategoryId(int categoryId)
	{
		this.categoryId = categoryId;

		return this;
	}

	public IpResource setComment(String comment)
	{
		this.comment = comment;

		return this;
	}

	public IpResource setConfig(String config)
	{
		this.config = config;

		return this;
	}

	public IpResource setDateFrom(Date dateFrom)
	{
		this.dateFrom = dateFrom;

		return this;
	}

	public IpResource setDateTo(Date dateTo)
	{
		this.dateTo = dateTo;

		return this;
	}

	public IpResource setDns(String dns)
	{
		this.dns = dns;

		return this;
	}

	public IpResource setPrefixLength(short prefixLength)
	{
		this.prefixLength = prefixLength;

		return this;
	}

	public IpResource setReserveEnd(boolean reserveEnd)
	{
		this.reserveEnd = reserveEnd;

		return this;
	}

	public IpResource setReserveStart(boolean reserveStart)
	{
		this.reserveStart = reserveStart;

		return this;
	}

	@Override
	public IpResource setId(int id)
	{
		super.setId(id);

		return this;
	}

	public IpResource setRouter(String router)
	{
		this.router = router;

		return this;
	}

	public IpResource setSubnetMask(String subnetMask)
	{
		this.subnetMask = subnetMask;

		return this;
	}

	@Override
	public String toString()
	{
		// Only addressFrom's length picks the format, so a null addressFrom throws
		// NullPointerException here. For example, with a 16-byte start and id 7 the result is the
		// RFC string followed by " (7)".
		if (addressFrom.length == 16) {
			return IpNet.toRFCString(addressFrom, addressTo) + " (" + getId() + ")";
		}

		// Used for any length other than 16. With id 7 the result has the form "<from>-<to> (7)".
		return IpAddress.toString(addressFrom) + "-" + IpAddress.toString(addressTo) + " (" + getId() + ")";
	}
}
