/*
 * Describes a tariff counter attached to a contract as an id/title pair plus a tree node key, a
 * counter type, a module, an entity and a redefined flag. Each value is exposed as an XML
 * attribute. The setters, including the overridden id and title ones, return this so they can be
 * chained.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffCounterType;
import ru.seltevo.common.model.IdTitle;

public class ContractTariffCounter extends IdTitle
{
	/**
	 * A long key that is 0 until set.
	 */
	private long tariffNodeKey = 0;
	/**
	 * New counters default to the CONTRACT type unless setCounterType replaces it.
	 */
	private TariffCounterType counterType = TariffCounterType.CONTRACT;
	private int moduleId;
	private int entityId;
	/**
	 * False by default.
	 */
	private boolean redefined = false;

	@XmlAttribute
	public TariffCounterType getCounterType()
	{
		return counterType;
	}

	@XmlAttribute
	public int getEntityId()
	{
		return entityId;
	}

	@XmlAttribute
	public int getModuleId()
	{
		return moduleId;
	}

	@XmlAttribute
	public long getTariffNodeKey()
	{
		return tariffNodeKey;
	}

	@XmlAttribute
	public boolean isRedefined()
	{
		return redefined;
	}

	public ContractTariffCounter setCounterType(TariffCounterType counterType)
	{
		this.counterType = counterType;
		return this;
	}

	public ContractTariffCounter setEntityId(int entityId)
	{
		this.entityId = entityId;
		return this;
	}

	/**
	 * Overridden only to return ContractTariffCounter, so the chain keeps access to this class's
	 * setters.
	 */
	@Override
	public ContractTariffCounter setId(int id)
	{
		super.setId(id);
		return this;
	}

	public ContractTariffCounter setModuleId(int moduleId)
	{
		this.moduleId = moduleId;
		return this;
	}

	public ContractTariffCounter setRedefined(boolean redefined)
	{
		this.redefined = redefined;
		return this;
	}

	public ContractTariffCounter setTariffNodeKey(long tariffNodeKey)
	{
		this.tariffNodeKey = tariffNodeKey;
		return this;
	}

	@Override
	public ContractTariffCounter setTitle(String title)
	{
		super.setTitle(title);
		return this;
	}

	/**
	 * Only the parent's text is used. Key, type, module, entity and flag never appear in the
	 * output, so logs show just what IdTitle prints.
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(super.toString());
		return sb.toString();
	}
}
