/*
 * Models a payment record: the shared balance fields plus free-form data text, an optional module
 * id and an optional transaction id. Each inherited setter is overridden to return Payment for
 * chaining and delegates upward. clone copies the object through the superclass clone, cast to
 * Payment.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Бин платежа.
 */
public class Payment
		extends AbstractBalanceBean
		implements Serializable, Cloneable
{
	/**
	 * Payment has only the implicit no-arg constructor, so a new payment starts with id -1 and the
	 * base defaults. data starts empty, while moduleId and transactionId start null.
	 */
	private String data = "";
	private Integer moduleId = null;
	private String transactionId = null;

	public String getData()
	{
		return data;
	}

	public Payment setData( String data )
	{
		this.data = data;
		return this;
	}

	@XmlAttribute
	public Integer getModuleId()
	{
		return moduleId;
	}

	@XmlAttribute
	public String getTransactionId()
	{
		return transactionId;
	}

	public Payment setModuleId( Integer moduleId )
	{
		this.moduleId = moduleId;
		return this;
	}

	public Payment setTransactionId( String transactionId )
	{
		this.transactionId = transactionId;
		return this;
	}

	@Override
	public Payment setDate( Date date )
	{
		super.setDate( date );
		return this;
	}

	@Override
	public Payment setId( int id )
	{
		super.setId( id );
		return this;
	}

	@Override
	public Payment setTimeChange( Date timeChange )
	{
		super.setTimeChange( timeChange );
		return this;
	}

	@Override
	public Payment setComment( String comment )
	{
		super.setComment( comment );
		return this;
	}

	@Override
	public Payment setTypeId( int value )
	{
		super.setTypeId( value );
		return this;
	}

	@Override
	public Payment setUserId( int value )
	{
		super.setUserId( value );
		return this;
	}

	@Override
	public Payment setContractId( int value )
	{
		super.setContractId( value );
		return this;
	}

	@Override
	public Payment setSum( BigDecimal sum )
	{
		super.setSum( sum );
		return this;
	}

	@Override
	public Payment clone()
			throws CloneNotSupportedException
	{
		// The cast holds because super.clone returns an object of the runtime class.
		return (Payment) super.clone();
	}

	@Override
	public String toString()
	{
		// Prefixes the shared text, e.g. "Payment: sum = 100; contractId = 5; date = null".
		return "Payment: " + super.toString();
	}

}
