/*
 * Pairs a tariff variable with the contract tariff id it applies to and a string value. The
 * variable is exposed as an XML element and the other two as attributes, with chainable setters.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffVar;

public class ContractTariffVar
{
	/**
	 * The variable and the value start as null, and the contract tariff id starts at 0, until
	 * their setters run.
	 */
	private TariffVar tariffVar = null;

	private int contractTariffId = 0;
	private String value = null;

	@XmlElement
	public TariffVar getTariffVar()
	{
		return tariffVar;
	}

	@XmlAttribute
	public int getContractTariffId()
	{
		return contractTariffId;
	}

	@XmlAttribute
	public String getValue()
	{
		return value;
	}

	public ContractTariffVar setTariffVar(TariffVar tariffVar)
	{
		this.tariffVar = tariffVar;
		return this;
	}

	public ContractTariffVar setContractTariffId(int contractTariffId)
	{
		this.contractTariffId = contractTariffId;
		return this;
	}

	public ContractTariffVar setValue(String value)
	{
		this.value = value;
		return this;
	}

	@Override
	public String toString()
	{
		// The class has no superclass of its own, so super.toString() is Object's
		// class-name-and-hash text. The tariffVar field itself is not printed. The labels are
		// appended exactly as written.
		StringBuilder sb = new StringBuilder(super.toString());
		sb.append("; contractTarifffId = ").append(contractTariffId);
		sb.append("; value = ").append(value);
		return sb.toString();
	}
}
