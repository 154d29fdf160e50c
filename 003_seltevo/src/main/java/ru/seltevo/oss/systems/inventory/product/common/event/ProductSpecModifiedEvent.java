/*
 * Describes a change to a product spec as its old and new states, and hands all of them to
 * DirectoryItemModifiedEvent.
 */
package ru.seltevo.oss.systems.inventory.product.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItemModifiedEvent;
import ru.seltevo.oss.systems.inventory.product.common.bean.ProductSpec;

/**
 * Изменение спецификации продукта: старое и новое состояние, новое равно null при удалении.
 */
@XmlRootElement
public class ProductSpecModifiedEvent
	extends DirectoryItemModifiedEvent<ProductSpec>
{
	/**
	 * No-argument constructor that JAXB needs to rebuild the event from XML. It is protected so
	 * that code builds events through the public constructor.
	 */
	protected ProductSpecModifiedEvent()
	{
	}

	public ProductSpecModifiedEvent( final int moduleId, final int userId, final ProductSpec oldItem, final ProductSpec newItem )
	{
		super( moduleId, userId, oldItem, newItem );
	}
}
