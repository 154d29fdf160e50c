/*
 * Describes one device port as a serializable bean that JAXB maps to XML. The scalar fields become
 * attributes, the comment becomes an element, and the index list is wrapped in an indexList
 * element with one index child per entry. It implements Resource, so it can be used wherever the
 * inventory expects a resource. Each setter stores its value as given and returns this for
 * chaining.
 */
package ru.seltevo.oss.systems.inventory.resource.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;

import java.io.Serializable;
import java.util.List;

/**
 * Интерфейс (порт) устройства. Порт задаётся парой deviceId и port; индексы интерфейса по периодам
 * в indexList, подписчик заполняется только при выборке с подписками.
 */
public class DeviceInterface
	implements Resource, Serializable
{
	private int deviceId;
	private int port;
	private String title;
	/**
	 * 0 - зарезервирован, другие значения - в работе.
	 */
	private int status;
	private int ipCategoryId;
	private String comment;
	/**
	 * Stays null until setIndexList is called, which stores the caller's list itself, not a copy.
	 * getIndexList returns that same object, so changes to it also change this bean.
	 */
	private List<DeviceInterfaceIndex> indexList;
	private int subscriberId;
	private String subscriberTitle;

	@XmlAttribute
	public int getDeviceId()
	{
		return deviceId;
	}

	@XmlAttribute
	public int getPort()
	{
		return port;
	}

	@XmlAttribute
	public String getTitle()
	{
		return title;
	}

	@XmlAttribute
	public int getStatus()
	{
		return status;
	}

	@XmlAttribute
	public int getIpCategoryId()
	{
		return ipCategoryId;
	}

	@XmlElement
	public String getComment()
	{
		return comment;
	}

	/**
	 * The index entries are written inside one wrapper element rather than directly under the port
	 * element.
	 */
	@XmlElementWrapper(name = "indexList")
	@XmlElement(name = "index")
	public List<DeviceInterfaceIndex> getIndexList()
	{
		return indexList;
	}

	@XmlAttribute
	public int getSubscriberId()
	{
		return subscriberId;
	}

	@XmlAttribute
	public String getSubscriberTitle()
	{
		return subscriberTitle;
	}

	public DeviceInterface setDeviceId( int deviceId )
	{
		this.deviceId = deviceId;
		return this;
	}

	public DeviceInterface setPort( int port )
	{
		this.port = port;
		return this;
	}

	public DeviceInterface setTitle( String title )
	{
		this.title = title;
		return this;
	}

	public DeviceInterface setStatus( int status )
	{
		this.status = status;
		return this;
	}

	public DeviceInterface setIpCategoryId( int ipCategoryId )
	{
		this.ipCategoryId = ipCategoryId;
		return this;
	}

	public DeviceInterface setComment( String comment )
	{
		this.comment = comment;
		return this;
	}

	public DeviceInterface setIndexList( List<DeviceInterfaceIndex> indexList )
	{
		this.indexList = indexList;
		return this;
	}

	public DeviceInterface setSubscriberId( int subscriberId )
	{
		this.subscriberId = subscriberId;
		return this;
	}

	public DeviceInterface setSubscriberTitle( String subscriberTitle )
	{
		this.subscriberTitle = subscriberTitle;
		return this;
	}
}
