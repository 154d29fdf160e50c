/*
 * Holds one service linked to a contract: a service id and title, a contract id, a from/to date
 * pair and a comment, on top of the base id from Id. Every getter is exposed as an XML attribute,
 * every setter returns this, and the class implements Serializable.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.io.Serializable;
import java.util.Date;

import ru.seltevo.common.model.Id;

public class ContractService
	extends Id
	implements Serializable
{

	private int serviceId;

	private String serviceTitle;

	/**
	 * Starts as an empty string rather than null, so an unset comment reads as "".
	 */
	private String comment = "";

	private int contractId;

	private Date dateFrom;

	private Date dateTo;

	/**
	 * Builds a fresh instance through the chaining setters instead of calling Object.clone. The
	 * Date objects are shared with the source rather than copied, so a date mutated in place on
	 * one instance shows on the other.
	 */
	@Override
	public ContractService clone()
	{
		return new ContractService()
			.setId( getId() )
			.setServiceId( serviceId )
			.setContractId( contractId )
			.setDateFrom( dateFrom )
			.setDateTo( dateTo )
			.setComment( comment );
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
	public Date getDateFrom()
	{
		return dateFrom;
	}

	@XmlAttribute
	public Date getDateTo()
	{
		return dateTo;
	}

	@XmlAttribute
	public int getServiceId()
	{
		return serviceId;
	}

	@XmlAttribute
	public String getServiceTitle()
	{
		return serviceTitle;
	}

	public ContractService setComment( String comment )
	{
		this.comment = comment;
		return this;
	}

	public ContractService setContractId( int contractId )
	{
		this.contractId = contractId;
		return this;
	}

	public ContractService setDateFrom( Date dateFrom )
	{
		this.dateFrom = dateFrom;
		return this;
	}

	public ContractService setDateTo( Date dateTo )
	{
		this.dateTo = dateTo;
		return this;
	}

	@Override
	public ContractService setId( int id )
	{
		super.setId( id );
		return this;
	}

	public ContractService setServiceId( int serviceId )
	{
		this.serviceId = serviceId;
		return this;
	}

	public ContractService setServiceTitle( String serviceTitle )
	{
		this.serviceTitle = serviceTitle;
		return this;
	}
}
