package ru.seltevo.oss.systems.inventory.product.common.event;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.Date;

import ru.seltevo.bgbilling.kernel.event.common.Event;
import ru.seltevo.oss.systems.inventory.product.common.bean.ProductPeriod;

/**
 * Изменение периода действия продукта договора. Границы периода до и после изменения; при удалении
 * периода новые границы равны null, при создании - старые.
 */
@XmlRootElement
public class ProductPeriodModifiedEvent
	extends Event
{
	@XmlAttribute
	private int accountId;
	@XmlAttribute
	private int productSpecId;
	@XmlAttribute
	private int productId;
	@XmlAttribute
	private int productPeriodId;
	@XmlAttribute
	private Date oldProductPeriodTimeFrom;
	@XmlAttribute
	private Date oldProductPeriodTimeTo;
	@XmlAttribute
	private Date newProductPeriodTimeFrom;
	@XmlAttribute
	private Date newProductPeriodTimeTo;
	@XmlAttribute
	private Date prolongationTime;

	/**
	 * No-argument constructor for XML unmarshalling; all fields keep their defaults until the
	 * binding fills them.
	 */
	protected ProductPeriodModifiedEvent()
	{
	}

	/**
	 * @param oldPeriod период до изменения или null, если он создан
	 * @param newPeriod период после изменения или null, если он удалён
	 */
	public ProductPeriodModifiedEvent( final int moduleId, final int userId, final ProductPeriod oldPeriod, final ProductPeriod newPeriod )
	{
		// The ids are the same in both states; whichever is present gives them and the contract.
		super( moduleId, (newPeriod != null ? newPeriod : oldPeriod).getContractId(), userId );

		// Identifiers and prolongationTime come from the new state if there is one, otherwise from
		// the old. At least one period must be non-null, or the super call already throws
		// NullPointerException.
		final ProductPeriod period = newPeriod != null ? newPeriod : oldPeriod;
		this.accountId = period.getAccountId();
		this.productSpecId = period.getProductSpecId();
		this.productId = period.getProductId();
		this.productPeriodId = period.getId();
		// For a deletion this is the prolongation time of the removed period, not null.
		this.prolongationTime = period.getProlongationTime();

		// Only the existing side is filled. The other pair of times stays null, which is how a
		// receiver tells creation from deletion.
		if( oldPeriod != null )
		{
			this.oldProductPeriodTimeFrom = oldPeriod.getTimeFrom();
			this.oldProductPeriodTimeTo = oldPeriod.getTimeTo();
		}
		if( newPeriod != null )
		{
			this.newProductPeriodTimeFrom = newPeriod.getTimeFrom();
			this.newProductPeriodTimeTo = newPeriod.getTimeTo();
		}
	}

	public int getAccountId()
	{
		return accountId;
	}

	public int getProductSpecId()
	{
		return productSpecId;
	}

	public int getProductId()
	{
		return productId;
	}

	public int getProductPeriodId()
	{
		return productPeriodId;
	}

	public Date getOldProductPeriodTimeFrom()
	{
		return oldProductPeriodTimeFrom;
	}

	public Date getOldProductPeriodTimeTo()
	{
		return oldProductPeriodTimeTo;
	}

	public Date getNewProductPeriodTimeFrom()
	{
		return newProductPeriodTimeFrom;
	}

	public Date getNewProductPeriodTimeTo()
	{
		return newProductPeriodTimeTo;
	}

	public Date getProlongationTime()
	{
		return prolongationTime;
	}
}
