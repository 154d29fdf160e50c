/*
 * Holds a named XSL template as a serializable bean. Its name and change time are marked as XML
 * attributes for JAXB, and each setter returns this so that calls can be chained.
 */
package ru.seltevo.oss.kernel.xsl.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.io.Serializable;

/**
 * Именованный XSL-шаблон: имя, текст шаблона и время его последнего изменения (мс).
 */
public class XslPattern
	implements Serializable
{
	private String name;
	private long updateTime;
	private String data;

	@XmlAttribute
	public String getName()
	{
		return name;
	}

	@XmlAttribute
	public long getUpdateTime()
	{
		return updateTime;
	}

	public String getData()
	{
		return data;
	}

	public XslPattern setName( String name )
	{
		this.name = name;
		return this;
	}

	public XslPattern setUpdateTime( long updateTime )
	{
		this.updateTime = updateTime;
		return this;
	}

	public XslPattern setData( String data )
	{
		this.data = data;
		return this;
	}
}
