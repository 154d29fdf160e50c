/*
 * Carries one contract search result row for JAXB transfer: contract id, title, comment and a
 * from/to date pair, all as XML attributes. Setters return this, so a row is filled in a single
 * chain.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.dto;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.Date;

/**
 * Строка результата поиска договоров.
 */
public class ContractSearchDto
{
	private int contractId;
	private String contractTitle;
	private String contractComment;
	/**
	 * dateFrom and dateTo stay null until set and are stored by reference. Nothing here checks
	 * that dateFrom precedes dateTo.
	 */
	private Date dateFrom;
	private Date dateTo;

	@XmlAttribute
	public int getContractId()
	{
		return contractId;
	}

	@XmlAttribute
	public String getContractTitle()
	{
		return contractTitle;
	}

	@XmlAttribute
	public String getContractComment()
	{
		return contractComment;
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

	public ContractSearchDto setContractId( int contractId )
	{
		this.contractId = contractId;
		return this;
	}

	public ContractSearchDto setContractTitle( String contractTitle )
	{
		this.contractTitle = contractTitle;
		return this;
	}

	public ContractSearchDto setContractComment( String contractComment )
	{
		this.contractComment = contractComment;
		return this;
	}

	public ContractSearchDto setDateFrom( Date dateFrom )
	{
		this.dateFrom = dateFrom;
		return this;
	}

	public ContractSearchDto setDateTo( Date dateTo )
	{
		this.dateTo = dateTo;
		return this;
	}
}
