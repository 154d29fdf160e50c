/*
 * Carries a tariff plan bound to a contract for a period, together with its group, position,
 * entity and comment, as a JAXB root element. Every setter returns the same instance, so a whole
 * binding can be filled in one call chain, as `from` does. The `from` method builds an independent
 * copy whose Period is a new object. The copy does not carry over id or
 * replacedFromContractTariffId, so those keep their defaults.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.Serializable;
import java.util.Objects;
import java.util.Optional;

import ru.seltevo.common.model.IdContractId;
import ru.seltevo.common.model.Period;

@XmlRootElement
public class ContractTariff extends IdContractId implements Serializable
{
	private int tariffPlanId;
	/**
	 * The group id starts at -1 rather than 0, so a fresh instance reports -1 until
	 * setTariffGroupId is called.
	 */
	private int tariffGroupId = -1;
	private int position = 0;
	private int entityModuleId;
	private int entityId;
	private int replacedFromContractTariffId;

	/**
	 * A fresh instance has a non-null empty Period. setPeriod stores whatever it is given,
	 * including null, so callers of getPeriod cannot assume a value.
	 */
	private Period period = new Period();

	/**
	 * Starts as an empty string, but setComment stores null unchanged if passed.
	 */
	private String comment = "";

	@XmlAttribute
	public String getComment()
	{
		return comment;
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

	@XmlElement
	public Period getPeriod()
	{
		return period;
	}

	@XmlAttribute
	public int getPosition()
	{
		return position;
	}

	@XmlAttribute
	public int getReplacedFromContractTariffId()
	{
		return replacedFromContractTariffId;
	}

	@XmlAttribute
	public int getTariffGroupId()
	{
		return tariffGroupId;
	}

	@XmlAttribute
	public int getTariffPlanId()
	{
		return tariffPlanId;
	}

	public ContractTariff setComment(String comment)
	{
		this.comment = comment;
		return this;
	}

	/**
	 * Overridden only to narrow the return type to ContractTariff, so chained calls can continue
	 * with this class's setters.
	 */
	@Override
	public ContractTariff setContractId(int contractId)
	{
		super.setContractId(contractId);
		return this;
	}

	public ContractTariff setEntityId(int entityId)
	{
		this.entityId = entityId;
		return this;
	}

	public ContractTariff setEntityModuleId(int entityMid)
	{
		this.entityModuleId = entityMid;
		return this;
	}

	@Override
	public ContractTariff setId(int id)
	{
		super.setId(id);
		return this;
	}

	public ContractTariff setPeriod(Period period)
	{
		this.period = period;
		return this;
	}

	public ContractTariff setPosition(int pos)
	{
		this.position = pos;
		return this;
	}

	public ContractTariff setReplacedFromContractTariffId(int replacedFromContractTariffId)
	{
		this.replacedFromContractTariffId = replacedFromContractTariffId;
		return this;
	}

	public ContractTariff setTariffGroupId(int tariffGroupId)
	{
		this.tariffGroupId = tariffGroupId;
		return this;
	}

	public ContractTariff setTariffPlanId(int tariffPlanId)
	{
		this.tariffPlanId = tariffPlanId;
		return this;
	}

	/**
	 * Создаёт новый экземпляр со значениями из переданного
	 *
	 * @param contractTariff экземпляр, содержащий значения для передачи
	 * @return новый экземпляр с параметрами, переданными из contractTariff
	 */
	public static ContractTariff from(ContractTariff contractTariff)
	{
		// A null argument fails at once with NullPointerException carrying this message, before
		// any copying starts.
		Objects.requireNonNull(contractTariff, "contractTariff must be not null");
		// The period is rebuilt from its two dates, so later edits to the source's Period do not
		// reach the copy, and a null period stays null. Every other field is a primitive or a
		// String, so sharing it is harmless. Id and replacedFromContractTariffId are left at 0.
		return new ContractTariff()
				.setContractId(contractTariff.getContractId())
				.setTariffPlanId(contractTariff.getTariffPlanId())
				.setTariffGroupId(contractTariff.getTariffGroupId())
				.setPeriod(Optional.ofNullable(contractTariff.getPeriod())
						.map(period -> new Period(period.getDateFrom(), period.getDateTo()))
						.orElse(null))
				.setComment(contractTariff.getComment())
				.setPosition(contractTariff.getPosition())
				.setEntityId(contractTariff.getEntityId())
				.setEntityModuleId(contractTariff.getEntityModuleId());
	}
}
