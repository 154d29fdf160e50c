package ru.seltevo.oss.systems.inventory.service.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.common.model.IdTitle;

/**
 * Услуга в составе продукта - экземпляр спецификации услуги {@link ServiceSpec}.
 */
public class Service
	extends IdTitle
	implements Cloneable
{
	/**
	 * Id of the ServiceSpec this service is an instance of; 0 until set.
	 */
	private int serviceSpecId;

	public Service()
	{
	}

	public Service( int id, String title, int serviceSpecId )
	{
		super( id, title );
		this.serviceSpecId = serviceSpecId;
	}

	@XmlAttribute
	public int getServiceSpecId()
	{
		return serviceSpecId;
	}

	public Service setServiceSpecId( int serviceSpecId )
	{
		this.serviceSpecId = serviceSpecId;
		return this;
	}

	@Override
	public Service setId( int id )
	{
		super.setId( id );
		return this;
	}

	@Override
	public Service setTitle( String title )
	{
		super.setTitle( title );
		return this;
	}

	/**
	 * The fields are all values or immutable, so a shallow copy is independent of the source.
	 */
	@Override
	public Service clone()
	{
		try
		{
			return (Service) super.clone();
		}
		catch( CloneNotSupportedException ex )
		{
			// Cannot happen because the class implements Cloneable; wrapping it lets clone()
			// declare no checked exception.
			throw new RuntimeException( ex );
		}
	}
}
