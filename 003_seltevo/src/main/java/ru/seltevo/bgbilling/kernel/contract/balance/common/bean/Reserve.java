/*
 * Models a reserve on a contract: its type, time period, close date, sum and comment, with the id
 * kept in Id. The getters are XML attributes, and the period passes through
 * JAXBUtils.PeriodWithTimeAdapter so it can be written as an attribute value. Setters return this
 * for chaining.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.math.BigDecimal;
import java.util.Date;

import ru.seltevo.common.model.Id;
import ru.seltevo.common.model.PeriodWithTime;
import ru.seltevo.common.xml.JAXBUtils;

/**
 * Бин для резервов.
 */
public class Reserve
		extends Id
{
	/**
	 * No defaults are assigned here: contractId and typeId start at 0, and the other fields start
	 * null until their setters run.
	 */
	private int contractId;
	private int typeId;
	private PeriodWithTime period;
	private Date dateClose; // дата закрытия операции выделения резерва
	private BigDecimal sum;
	private String comment;

	public Reserve()
	{
	}

	@XmlAttribute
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
	public Date getDateClose()
	{
		return dateClose;
	}

	/**
	 * The adapter is needed because an XML attribute holds a simple value, not a structured period
	 * object.
	 */
	@XmlAttribute
	@XmlJavaTypeAdapter( JAXBUtils.PeriodWithTimeAdapter.class )
	public PeriodWithTime getPeriod()
	{
		return period;
	}

	@XmlAttribute
	public BigDecimal getSum()
	{
		return sum;
	}

	@XmlAttribute
	public int getTypeId()
	{
		return typeId;
	}

	public Reserve setComment( String comment )
	{
		this.comment = comment;
		return this;
	}

	public Reserve setContractId( int contractId )
	{
		this.contractId = contractId;
		return this;
	}

	public Reserve setDateClose( Date dateClose )
	{
		this.dateClose = dateClose;
		return this;
	}

	@Override
	public Reserve setId( int id )
	{
		super.setId( id );
		return this;
	}

	public Reserve setPeriod( PeriodWithTime period )
	{
		this.period = period;
		return this;
	}

	public Reserve setSum( BigDecimal sum )
	{
		this.sum = sum;
		return this;
	}

	public Reserve setTypeId( int typeId )
	{
		this.typeId = typeId;
		return this;
	}
}
