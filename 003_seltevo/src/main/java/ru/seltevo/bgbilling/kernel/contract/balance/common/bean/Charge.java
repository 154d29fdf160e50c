/*
 * Models a charge record: the shared balance fields plus a payback flag. Each inherited setter is
 * overridden only to return Charge and delegates to the superclass, so a chain like new
 * Charge().setSum(x).setPayback(true) keeps the Charge type. clone copies the object through the
 * superclass clone.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Бин начисления.
 */
public class Charge
		extends AbstractBalanceBean
		implements Serializable, Cloneable
{
	/**
	 * The full constructor does not set this flag, so it stays false unless setPayback is called.
	 */
	private boolean payback;

	public Charge()
	{
	}

	public Charge( int id, int userId, int contractId, int typeId, Date date, String comment, BigDecimal sum,
				   Date timeChange )
	{
		super( id, userId, contractId, typeId, date, comment, sum, timeChange );
	}

	@Override
	public Charge clone()
			throws CloneNotSupportedException
	{
		// super.clone returns an object of the runtime class, so the cast holds for Charge and its
		// subclasses.
		return (Charge) super.clone();
	}

	@XmlAttribute
	public boolean isPayback()
	{
		return payback;
	}

	@Override
	public Charge setComment( String comment )
	{
		super.setComment( comment );
		return this;
	}

	@Override
	public Charge setContractId( int value )
	{
		super.setContractId( value );
		return this;
	}

	@Override
	public Charge setDate( Date date )
	{
		super.setDate( date );
		return this;
	}

	@Override
	public Charge setId( int id )
	{
		super.setId( id );
		return this;
	}

	public Charge setPayback( boolean payback )
	{
		this.payback = payback;
		return this;
	}

	@Override
	public Charge setSum( BigDecimal sum )
	{
		super.setSum( sum );
		return this;
	}

	@Override
	public Charge setTimeChange( Date timeChange )
	{
		super.setTimeChange( timeChange );
		return this;
	}

	@Override
	public Charge setTypeId( int value )
	{
		super.setTypeId( value );
		return this;
	}

	@Override
	public Charge setUserId( int value )
	{
		super.setUserId( value );
		return this;
	}

	@Override
	public String toString()
	{
		// Prefixes the shared text, e.g. "Charge: sum = 100; contractId = 5; date = null".
		return "Charge: " + super.toString();
	}
}
