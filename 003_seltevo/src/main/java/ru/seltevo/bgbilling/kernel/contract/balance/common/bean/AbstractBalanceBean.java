/*
 * Holds the fields shared by charge and payment records: contract, operation type, date, sum,
 * user, comment and change time, with the record id kept in the Id base class. Getters marked
 * @XmlAttribute are written as XML attributes. Each setter returns this so calls can be chained,
 * and subclasses override the setters only to narrow the return type.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.math.BigDecimal;
import java.util.Date;

import ru.seltevo.common.model.Id;

/**
 * Общие поля для бинов начислений и платежей.
 */
public abstract class AbstractBalanceBean
	extends Id
{
	/**
	 * Contract, type and user ids stay at -1 until a constructor argument or a setter assigns
	 * them.
	 */
	private int contractId = -1; // id договора
	private int typeId = -1; // id типа операции
	private Date date;
	/**
	 * Starts at zero rather than null when the no-arg constructor is used.
	 */
	private BigDecimal sum = BigDecimal.ZERO;
	private int userId = -1;
	private String comment = "";
	private Date timeChange;

	public AbstractBalanceBean()
	{
		super();
		// The no-arg constructor also sets the id to -1, so a new record has no real id yet.
		super.setId( -1 );
	}

	/**
	 * Stores every argument as given, including a null date, comment or sum; nothing is checked.
	 */
	public AbstractBalanceBean( int id, int userId, int contractId, int typeId, Date date, String comment,
								BigDecimal sum, Date timeChange )
	{
		super();
		super.setId( id );
		this.userId = userId;
		this.contractId = contractId;
		this.typeId = typeId;
		this.date = date;
		this.comment = comment;
		this.sum = sum;
		this.timeChange = timeChange;
	}

	public String getComment()
	{
		return comment;
	}

	@XmlAttribute
	public int getContractId()
	{
		return contractId;
	}

	@XmlAttribute
	public Date getDate()
	{
		return date;
	}

	@XmlAttribute
	public BigDecimal getSum()
	{
		return sum;
	}

	@XmlAttribute
	public Date getTimeChange()
	{
		return timeChange;
	}

	@XmlAttribute
	public int getTypeId()
	{
		return typeId;
	}

	@XmlAttribute
	public int getUserId()
	{
		return userId;
	}

	public AbstractBalanceBean setComment( String comment )
	{
		this.comment = comment;
		return this;
	}

	public AbstractBalanceBean setContractId( int value )
	{
		this.contractId = value;
		return this;
	}

	public AbstractBalanceBean setDate( Date date )
	{
		this.date = date;
		return this;
	}

	public AbstractBalanceBean setSum( BigDecimal sum )
	{
		this.sum = sum;
		return this;
	}

	public AbstractBalanceBean setTimeChange( Date timeChange )
	{
		this.timeChange = timeChange;
		return this;
	}

	public AbstractBalanceBean setTypeId( int value )
	{
		this.typeId = value;
		return this;
	}

	public AbstractBalanceBean setUserId( int value )
	{
		this.userId = value;
		return this;
	}

	@Override
	public String toString()
	{
		// Only the sum, contract and date are shown. For example, sum 100 on contract 5 with no
		// date gives "sum = 100; contractId = 5; date = null".
		return "sum = " + sum + "; contractId = " + contractId + "; date = " + date;
	}
}
