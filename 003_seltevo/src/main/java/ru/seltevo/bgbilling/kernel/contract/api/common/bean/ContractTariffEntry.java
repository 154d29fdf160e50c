/*
 * Flat, view-oriented record of one tariff on a contract. It carries the plan id, the dates, the
 * position, the entity, replacement links, a cancel flag, allowed change targets and dates, plus
 * web and plan comments. Unlike the sibling beans, its setters return void, so values are assigned
 * one statement at a time. Only getters marked @XmlAttribute map to attributes. The comment, web
 * title, tariff plan comment and both lists carry no such annotation.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlSchemaType;

import java.util.Date;
import java.util.List;

import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitle;

public class ContractTariffEntry extends IdTitle
{

	/**
	 * Primitive flags and ids default to false and 0 until set.
	 */
	private boolean personal;
	private String webTitle;
	private int contractId;
	private Date dateFrom;
	private Date dateTo;
	private int position;
	private int entityMid;
	private int entityId;
	private int treeId;
	private int tariffPlanId;
	private String comment;
	private int replacedFromContractTariffId;
	private int replacedFromTariffId;
	private boolean canCancel;
	/**
	 * The list fields stay null until set. The setters keep the caller's list object itself rather
	 * than a copy, so later changes to that list show through the getters.
	 */
	private List<Integer> availableChangeTariffIds;
	private List<Date> availableChangeDates;
	private String tariffPlanComment;

	@XmlAttribute
	public boolean isPersonal()
	{
		return personal;
	}

	public void setPersonal(boolean personal)
	{
		this.personal = personal;
	}

	@XmlAttribute
	public int getContractId()
	{
		return contractId;
	}

	public void setContractId(int contractId)
	{
		this.contractId = contractId;
	}

	/**
	 * xs:date makes JAXB write only the calendar date of dateFrom, without a time part. dateTo
	 * below is treated the same way.
	 */
	@XmlAttribute
	@XmlSchemaType(name = "date")
	public Date getDateFrom()
	{
		return dateFrom;
	}

	public void setDateFrom(Date dateFrom)
	{
		this.dateFrom = dateFrom;
	}

	@XmlAttribute
	@XmlSchemaType(name = "date")
	public Date getDateTo()
	{
		return dateTo;
	}

	public void setDateTo(Date dateTo)
	{
		this.dateTo = dateTo;
	}

	@XmlAttribute
	public int getPosition()
	{
		return position;
	}

	public void setPosition(int position)
	{
		this.position = position;
	}

	@XmlAttribute
	public int getEntityMid()
	{
		return entityMid;
	}

	public void setEntityMid(int entityMid)
	{
		this.entityMid = entityMid;
	}

	@XmlAttribute
	public int getEntityId()
	{
		return entityId;
	}

	public void setEntityId(int entityId)
	{
		this.entityId = entityId;
	}

	@XmlAttribute
	public int getTreeId()
	{
		return treeId;
	}

	public void setTreeId(int treeId)
	{
		this.treeId = treeId;
	}

	@XmlAttribute
	public int getTariffPlanId()
	{
		return tariffPlanId;
	}

	public void setTariffPlanId(int tariffPlanId)
	{
		this.tariffPlanId = tariffPlanId;
	}

	public String getComment()
	{
		return comment;
	}

	public void setComment(String comment)
	{
		this.comment = comment;
	}

	@XmlAttribute
	public int getReplacedFromContractTariffId()
	{
		return replacedFromContractTariffId;
	}

	public void setReplacedFromContractTariffId(int replacedFromContractTariffId)
	{
		this.replacedFromContractTariffId = replacedFromContractTariffId;
	}

	@XmlAttribute
	public int getReplacedFromTariffId()
	{
		return replacedFromTariffId;
	}

	public void setReplacedFromTariffId(int replacedFromTariffId)
	{
		this.replacedFromTariffId = replacedFromTariffId;
	}

	@XmlAttribute
	public boolean isCanCancel()
	{
		return canCancel;
	}

	public void setCanCancel(boolean canCancel)
	{
		this.canCancel = canCancel;
	}

	public List<Integer> getAvailableChangeTariffIds()
	{
		return availableChangeTariffIds;
	}

	public void setAvailableChangeTariffIds(List<Integer> availableChangeTariffIds)
	{
		this.availableChangeTariffIds = availableChangeTariffIds;
	}

	public List<Date> getAvailableChangeDates()
	{
		return availableChangeDates;
	}

	public void setAvailableChangeDates(List<Date> availableChangeDates)
	{
		this.availableChangeDates = availableChangeDates;
	}

	/**
	 * The raw field is never returned when Utils.isEmptyString reports it empty. For example,
	 * webTitle "" with title "Basic" returns "Basic", while webTitle "Web" returns "Web".
	 */
	public String getWebTitle()
	{
		return Utils.isEmptyString(webTitle) ? getTitle() : webTitle;
	}

	/**
	 * Stores the raw value. An empty or null value later makes getWebTitle fall back to the title.
	 */
	public void setWebTitle(String webTitle)
	{
		this.webTitle = webTitle;
	}

	public String getTariffPlanComment()
	{
		return tariffPlanComment;
	}

	public void setTariffPlanComment(String tariffPlanComment)
	{
		this.tariffPlanComment = tariffPlanComment;
	}
}
