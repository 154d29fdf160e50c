/*
 * Links a contract id to a tariff group id under its own record id, with fluent setters and both
 * links exposed as XML attributes.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.common.model.Id;

public class ContractTariffGroup extends Id
{
	private int contractId;
	private int tariffGroupId;

	@XmlAttribute
	public int getContractId()
	{
		return contractId;
	}

	@XmlAttribute
	public int getTariffGroupId()
	{
		return tariffGroupId;
	}

	public ContractTariffGroup setContractId(int contractId)
	{
		this.contractId = contractId;
		return this;
	}

	/**
	 * Narrowed return type keeps the setter chain typed as ContractTariffGroup.
	 */
	@Override
	public ContractTariffGroup setId(int id)
	{
		super.setId(id);
		return this;
	}

	public ContractTariffGroup setTariffGroupId(int tariffGroupId)
	{
		this.tariffGroupId = tariffGroupId;
		return this;
	}
}
