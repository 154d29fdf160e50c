/*
 * An event that names a changed module tariff tree by treeId and mtreeId; the module, contract and
 * user are passed on to Event. Both ids are written as XML attributes.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.event;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.event.common.Event;

/**
 * Изменено дерево модуля moduleId (module_tariff_tree mtreeId) тарифного дерева treeId.
 */
@XmlRootElement
public class TariffTreeModifiedEvent
	extends Event
{
	@XmlAttribute
	private final int treeId;
	@XmlAttribute
	private final int mtreeId;

	/**
	 * JAXB needs a no-argument constructor to create instances when reading XML; the ids default
	 * to 0 here.
	 */
	protected TariffTreeModifiedEvent()
	{
		treeId = 0;
		mtreeId = 0;
	}

	public TariffTreeModifiedEvent( int moduleId, int contractId, int userId, int treeId, int mtreeId )
	{
		super( moduleId, contractId, userId );
		this.treeId = treeId;
		this.mtreeId = mtreeId;
	}

	public int getTreeId()
	{
		return treeId;
	}

	public int getMtreeId()
	{
		return mtreeId;
	}
}
