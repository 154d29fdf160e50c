/*
 * Holds the inputs for one tariff change request: the group, the source binding, the target plan,
 * the start date and a comment. All five are exposed as XML attributes. The setters return this,
 * so a request can be built in a single chain.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean;

import java.util.Date;

import jakarta.xml.bind.annotation.XmlAttribute;

/**
 * Request data for moving the tariff binding fromContractTariffId to toTariffPlanId from fromDate
 * on.
 */
public class ContractTariffChangeData
{
	private int tariffGroupId;
	private int fromContractTariffId;
	private int toTariffPlanId;
	/**
	 * Null until setFromDate is called, and no check here enforces that it is set.
	 */
	private Date fromDate;
	/**
	 * Defaults to an empty string, but setComment accepts and stores null.
	 */
	private String comment = "";

	@XmlAttribute
	public String getComment()
	{
		return comment;
	}

	@XmlAttribute
	public int getFromContractTariffId()
	{
		return fromContractTariffId;
	}

	@XmlAttribute
	public Date getFromDate()
	{
		return fromDate;
	}

	@XmlAttribute
	public int getTariffGroupId()
	{
		return tariffGroupId;
	}

	@XmlAttribute
	public int getToTariffPlanId()
	{
		return toTariffPlanId;
	}

	public ContractTariffChangeData setComment(String comment)
	{
		this.comment = comment;
		return this;
	}

	public ContractTariffChangeData setFromContractTariffId(int fromContractTariffId)
	{
		this.fromContractTariffId = fromContractTariffId;
		return this;
	}

	public ContractTariffChangeData setFromDate(Date fromDate)
	{
		this.fromDate = fromDate;
		return this;
	}

	public ContractTariffChangeData setTariffGroupId(int tariffGroupId)
	{
		this.tariffGroupId = tariffGroupId;
		return this;
	}

	public ContractTariffChangeData setToTariffPlanId(int toTariffPlanId)
	{
		this.toTariffPlanId = toTariffPlanId;
		return this;
	}
}
