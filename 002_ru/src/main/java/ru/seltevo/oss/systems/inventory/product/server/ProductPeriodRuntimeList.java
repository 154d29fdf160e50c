/*
 * Keeps a contract's product periods in memory as millisecond bounds, converted from ProductPeriod
 * beans. newInstance builds the first snapshot, while update and remove leave the current instance
 * untouched and return a new one built from a copy of the items without the given period id.
 * activeProductSpecIds scans a snapshot for the specs in force at a given moment. A caller sees a
 * change only after it publishes the returned instance, and readers keep iterating whatever
 * snapshot they already hold.
 */
package ru.seltevo.oss.systems.inventory.product.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import ru.seltevo.oss.systems.inventory.product.common.bean.ProductPeriod;

/**
 * Периоды продуктов договора в памяти. Список неизменяемый: update/remove возвращают новый список,
 * поэтому читатели могут пользоваться им без блокировки.
 */
public class ProductPeriodRuntimeList
{
	/**
	 * Период продукта: действует с timeFrom (включительно) до timeTo (не включительно), timeTo = Long.MAX_VALUE - бессрочно.
	 */
	public static class ProductPeriodItem
	{
		public final int productSpecId;
		public final int productId;
		public final int productPeriodId;
		public final long timeFrom;
		public final long timeTo;
		public final long prolongationTime;

		ProductPeriodItem( int productSpecId, int productId, int productPeriodId, Date timeFrom, Date timeTo, Date prolongationTime )
		{
			this.productSpecId = productSpecId;
			this.productId = productId;
			this.productPeriodId = productPeriodId;
			// A missing start becomes Long.MIN_VALUE, so the period counts as open from the
			// beginning.
			this.timeFrom = timeFrom != null ? timeFrom.getTime() : Long.MIN_VALUE;
			// A missing end becomes Long.MAX_VALUE, so isActive stays true for every later moment.
			this.timeTo = timeTo != null ? timeTo.getTime() : Long.MAX_VALUE;
			this.prolongationTime = prolongationTime != null ? prolongationTime.getTime() : 0;
		}

		public boolean isActive( long millis )
		{
			// The interval is half-open: with timeFrom 1000 and timeTo 2000, isActive(1999) is
			// true and isActive(2000) is false. A period with timeFrom equal to timeTo is never
			// active.
			return timeFrom <= millis && millis < timeTo;
		}
	}

	private final List<ProductPeriodItem> items;

	private ProductPeriodRuntimeList( List<ProductPeriodItem> items )
	{
		// Every list passed here is a fresh ArrayList from newInstance or without, and no other
		// reference to it is kept, so the wrapper makes the snapshot unchangeable.
		this.items = Collections.unmodifiableList( items );
	}

	public static ProductPeriodRuntimeList newInstance( List<ProductPeriod> productPeriods )
	{
		List<ProductPeriodItem> items = new ArrayList<>( productPeriods.size() );
		for( ProductPeriod period : productPeriods )
		{
			items.add( new ProductPeriodItem( period.getProductSpecId(), period.getProductId(), period.getId(),
				period.getTimeFrom(), period.getTimeTo(), period.getProlongationTime() ) );
		}
		return new ProductPeriodRuntimeList( items );
	}

	/**
	 * Добавляет в result идентификаторы спецификаций продуктов, периоды которых действуют в момент millis
	 * и удовлетворяют predicate (null - все).
	 */
	public void activeProductSpecIds( long millis, Set<Integer> result, Predicate<ProductPeriodItem> predicate )
	{
		for( ProductPeriodItem item : items )
		{
			// The predicate is tested only on active items. Spec ids are added to the caller's
			// set, so two active periods of one spec produce one entry.
			if( item.isActive( millis ) && (predicate == null || predicate.test( item )) )
			{
				result.add( item.productSpecId );
			}
		}
	}

	/**
	 * Новый список, в котором период productPeriodId заменён (или добавлен) с новыми границами.
	 */
	public ProductPeriodRuntimeList update( int productSpecId, int productId, int productPeriodId, Date timeFrom, Date timeTo,
		Date prolongationTime )
	{
		// Every item with this period id is dropped, and the new item is appended at the end. The
		// call therefore replaces an existing period or adds a new one, and the list is not kept
		// sorted by time.
		List<ProductPeriodItem> result = without( productPeriodId );
		result.add( new ProductPeriodItem( productSpecId, productId, productPeriodId, timeFrom, timeTo, prolongationTime ) );
		return new ProductPeriodRuntimeList( result );
	}

	/**
	 * Новый список без периода productPeriodId.
	 */
	public ProductPeriodRuntimeList remove( int productSpecId, int productId, int productPeriodId, Date timeFrom, Date timeTo,
		Date prolongationTime )
	{
		// Only productPeriodId decides what is removed; the other arguments play no part.
		return new ProductPeriodRuntimeList( without( productPeriodId ) );
	}

	private List<ProductPeriodItem> without( int productPeriodId )
	{
		// The extra slot makes room for the item that update appends.
		List<ProductPeriodItem> result = new ArrayList<>( items.size() + 1 );
		for( ProductPeriodItem item : items )
		{
			if( item.productPeriodId != productPeriodId )
			{
				result.add( item );
			}
		}
		return result;
	}
}
