package ru.seltevo.oss.systems.inventory.resource.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.io.Serializable;

/**
 * Метод обработчика управления устройством, который можно вызвать из клиента: имя метода
 * класса и его название для пользователя.
 */
public class DeviceManagerMethod
	implements Serializable
{
	private String name;
	private String title;

	/**
	 * No-argument constructor for XML unmarshalling.
	 */
	public DeviceManagerMethod()
	{
	}

	/**
	 * name is the method name in the manager class, title the text shown to the user; either may
	 * be null.
	 */
	public DeviceManagerMethod( String name, String title )
	{
		this.name = name;
		this.title = title;
	}

	@XmlAttribute
	public String getName()
	{
		return name;
	}

	@XmlAttribute
	public String getTitle()
	{
		return title;
	}

	public DeviceManagerMethod setName( String name )
	{
		this.name = name;
		return this;
	}

	public DeviceManagerMethod setTitle( String title )
	{
		this.title = title;
		return this;
	}
}
