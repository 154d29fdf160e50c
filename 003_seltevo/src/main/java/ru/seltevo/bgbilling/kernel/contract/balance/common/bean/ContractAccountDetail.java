/*
 * Describes one line of a contract's account detail: the contract, object, service, tariff and
 * entity a sum belongs to, the period it covers, and its amount, cost and sum. It is a JAXB root
 * element. Most values are written as XML attributes, while the comment and period are written as
 * elements. Setters return this, so the copy method and callers can build an instance in one
 * chain. copy makes a new instance from another one, and toString gives a one-line text view.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.math.BigDecimal;
import java.util.Optional;

import ru.seltevo.common.model.Period;

@XmlRootElement
public class ContractAccountDetail
{
	/**
	 * Int ids default to 0, while text, period and money fields default to null, so readers must
	 * handle null for those.
	 */
	private int contractId = 0;
	private int objectId = 0;
	private int serviceId = 0;
	private int contractTariffId = 0;
	private int entityId = 0;
	private int entityModuleId = 0;
	private String entityTitle = null;
	private String comment = null;
	private Period period = null;
	private BigDecimal amount = null;
	private BigDecimal cost = null;
	private BigDecimal sum = null;

	@XmlAttribute
	public BigDecimal getAmount()
	{
		return amount;
	}

	@XmlElement
	public String getComment()
	{
		return comment;
	}

	@XmlAttribute
	public int getContractId()
	{
		return contractId;
	}

	public int getContractTariffId()
	{
		return contractTariffId;
	}

	@XmlAttribute
	public BigDecimal getCost()
	{
		return cost;
	}

	@XmlAttribute
	public int getEntityId()
	{
		return entityId;
	}

	@XmlAttribute
	public int getEntityModuleId()
	{
		return entityModuleId;
	}

	@XmlAttribute
	public String getEntityTitle()
	{
		return entityTitle;
	}

	@XmlAttribute
	public int getObjectId()
	{
		return objectId;
	}

	@XmlElement
	public Period getPeriod()
	{
		return period;
	}

	@XmlAttribute
	public int getServiceId()
	{
		return serviceId;
	}

	@XmlAttribute
	public BigDecimal getSum()
	{
		return sum;
	}

	public ContractAccountDetail setAmount( BigDecimal amount )
	{
		this.amount = amount;
		return this;
	}

	public ContractAccountDetail setComment( String comment )
	{
		this.comment = comment;
		return this;
	}

	public ContractAccountDetail setContractId( int contractId )
	{
		this.contractId = contractId;
		return this;
	}

	public ContractAccountDetail setContractTariffId( int contractTariffId )
	{
		this.contractTariffId = contractTariffId;
		return this;
	}

	public ContractAccountDetail setCost( BigDecimal cost )
	{
		this.cost = cost;
		return this;
	}

	public ContractAccountDetail setEntityId( int entityId )
	{
		this.entityId = entityId;
		return this;
	}

	public ContractAccountDetail setEntityModuleId( int entityModuleId )
	{
		this.entityModuleId = entityModuleId;
		return this;
	}

	public ContractAccountDetail setEntityTitle( String entityTitle )
	{
		this.entityTitle = entityTitle;
		return this;
	}

	public ContractAccountDetail setObjectId( int objectId )
	{
		this.objectId = objectId;
		return this;
	}

	public ContractAccountDetail setPeriod( Period period )
	{
		this.period = period;
		return this;
	}

	public ContractAccountDetail setServiceId( int serviceId )
	{
		this.serviceId = serviceId;
		return this;
	}

	public ContractAccountDetail setSum( BigDecimal sum )
	{
		this.sum = sum;
		return this;
	}

	/**
	 * Reads only from the argument and never from this, so any instance can make the call. A null
	 * argument throws NullPointerException at its first getter.
	 */
	public ContractAccountDetail copy( ContractAccountDetail contractAccountDetail )
	{
		// The period is rebuilt from its from and to dates, so the copy does not share the Period
		// object, and a null period stays null. Amount, cost, sum and the strings are shared; both
		// types are immutable.
		return new ContractAccountDetail()
				.setContractId( contractAccountDetail.getContractId() )
				.setObjectId( contractAccountDetail.getObjectId() )
				.setServiceId( contractAccountDetail.getServiceId() )
				.setContractTariffId( contractAccountDetail.getContractTariffId() )
				.setEntityId( contractAccountDetail.getEntityId() )
				.setEntityModuleId( contractAccountDetail.getEntityModuleId() )
				.setEntityTitle( contractAccountDetail.getEntityTitle() )
				.setComment( contractAccountDetail.getComment() )
				.setPeriod( Optional.ofNullable( contractAccountDetail.getPeriod() )
						.map( period -> new Period( period.getLocalDateFrom(), period.getLocalDateTo() ) )
						.orElse( null ) )
				.setAmount( contractAccountDetail.getAmount() )
				.setCost( contractAccountDetail.getCost() )
				.setSum( contractAccountDetail.getSum() );
	}

	@Override
	public String toString()
	{
		// Fields appear in this fixed order, and null values print as "null". For example,
		// contractId 7 with nothing else set gives "contractId=7; objectId=0; serviceId=0;
		// contractTariffId=0; entityModuleId=0; entityId=0; entityTitle=null; period=null;
		// comment=null; cost=null; amount=null; sum=null]".
		return new StringBuffer()
				.append( "contractId=" ).append( contractId )
				.append( "; objectId=" ).append( objectId )
				.append( "; serviceId=" ).append( serviceId )
				.append( "; contractTariffId=" ).append( contractTariffId )
				.append( "; entityModuleId=" ).append( entityModuleId )
				.append( "; entityId=" ).append( entityId )
				.append( "; entityTitle=" ).append( entityTitle )
				.append( "; period=" ).append( period )
				.append( "; comment=" ).append( comment )
				.append( "; cost=" ).append( cost )
				.append( "; amount=" ).append( amount )
				.append( "; sum=" ).append( sum )
				.append( "]" )
				.toString();
	}
}
