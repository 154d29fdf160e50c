/*
 * Holds one setting key and its value for one contract, together with that contract's title. All
 * four fields are written as XML attributes, and each setter returns this for chaining.
 */
package ru.seltevo.bgbilling.kernel.contract.config.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

/**
 * Настройка модуля (или плагина) для договора: ключ и значение.
 */
public class ContractModuleConfig
{
	private int contractId;
	/**
	 * Filled separately from contractId; nothing here checks that the title matches the id.
	 */
	private String contractTitle;
	private String key;
	private String value;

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
	public String getKey()
	{
		return key;
	}

	/**
	 * The value is a plain string in an XML attribute; when it is null, JAXB leaves the attribute
	 * out.
	 */
	@XmlAttribute
	public String getValue()
	{
		return value;
	}

	public ContractModuleConfig setContractId( int contractId )
	{
		this.contractId = contractId;
		return this;
	}

	public ContractModuleConfig setContractTitle( String contractTitle )
	{
		this.contractTitle = contractTitle;
		return this;
	}

	public ContractModuleConfig setKey( String key )
	{
		this.key = key;
		return this;
	}

	public ContractModuleConfig setValue( String value )
	{
		this.value = value;
		return this;
	}
}
