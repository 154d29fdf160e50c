package ru.seltevo.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * Неизменяемое множество элементов, каждый из которых действует в своём периоде времени.
 * Период элемента - [timeFrom, timeTo] включительно, в миллисекундах; открытые границы - Long.MIN_VALUE и Long.MAX_VALUE.
 * Совпадающие элементы (см. {@link #isCoincide}) хранятся один раз.
 */
public abstract class AbstractPeriodItemSet2<I extends AbstractPeriodItemSet2.PeriodItem>
{
	/**
	 * Элемент множества
	 */
	public static class PeriodItem
	{
		public final long timeFrom;
		public final long timeTo;

		/**
		 * @param timeFrom начало, null - без начала
		 * @param timeTo окончание, null - без окончания
		 */
		public PeriodItem( Date timeFrom, Date timeTo )
		{
			// Null bounds become the open ends Long.MIN_VALUE and Long.MAX_VALUE.
			this( timeFrom != null ? timeFrom.getTime() : Long.MIN_VALUE, timeTo != null ? timeTo.getTime() : Long.MAX_VALUE );
		}

		public PeriodItem( long timeFrom, long timeTo )
		{
			this.timeFrom = timeFrom;
			this.timeTo = timeTo;
		}
	}

	/** Элементы по возрастанию начала периода. */
	private final List<I> items;

	protected AbstractPeriodItemSet2( final List<I> entryList )
	{
		// Works on a copy, so the caller's list is neither sorted nor kept.
		List<I> sorted = new ArrayList<>( entryList );
		// List.sort is stable, so items with equal starts keep their input order.
		sorted.sort( Comparator.comparingLong( item -> item.timeFrom ) );

		this.items = new ArrayList<>( sorted.size() );
		for( I item : sorted )
		{
			// This check is quadratic. Of coinciding items, the one earliest in sorted order is
			// kept.
			if( items.stream().noneMatch( other -> isCoincide( item, other ) ) )
				items.add( item );
		}
	}

	protected AbstractPeriodItemSet2( final I[] entries )
	{
		this( Arrays.asList( entries ) );
	}

	/**
	 * @return true, если элементы - один и тот же элемент множества
	 */
	protected abstract boolean isCoincide( I item, I other );

	protected <K> boolean contains( final Function<I, K> converter, final Date time, final Set<K> ids )
	{
		// time must be non-null.
		return contains( converter, time.getTime(), ids );
	}

	/**
	 * @return есть ли в момент millis элемент с id из ids
	 */
	protected <K> boolean contains( final Function<I, K> converter, final long millis, final Set<K> ids )
	{
		for( I item : items )
		{
			// Both bounds are inclusive.
			if( item.timeFrom <= millis && millis <= item.timeTo && ids.contains( converter.apply( item ) ) )
				return true;
		}
		return false;
	}

	/**
	 * @return есть ли в момент time элементы со всеми id из ids
	 */
	protected <K> boolean containsAll( final Function<I, K> converter, final Date time, final Set<K> ids )
	{
		// An empty ids set always yields true.
		return ids( converter, time.getTime() ).containsAll( ids );
	}

	/**
	 * @param timeFrom начало, null - без начала
	 * @param timeTo окончание, null - без окончания
	 * @return id элементов, период которых пересекается с [timeFrom, timeTo]
	 */
	protected <K> Set<K> ids( final Function<I, K> converter, final Date timeFrom, final Date timeTo )
	{
		return ids( converter, timeFrom != null ? timeFrom.getTime() : Long.MIN_VALUE, timeTo != null ? timeTo.getTime() : Long.MAX_VALUE );
	}

	protected <K> Set<K> ids( final Function<I, K> converter, final long millisFrom, final long millisTo )
	{
		return new HashSet<>( map( converter, millisFrom, millisTo ).keySet() );
	}

	/**
	 * @return id элементов, действующих в момент millis
	 */
	protected <K> Set<K> ids( final Function<I, K> converter, final long millis )
	{
		return ids( converter, millis, millis );
	}

	/**
	 * @return id - элемент для элементов, период которых пересекается с [timeFrom, timeTo];
	 * из элементов с одним id - начавшийся позже
	 */
	protected <K> Map<K, I> map( final Function<I, K> converter, final long timeFrom, final long timeTo )
	{
		Map<K, I> result = new LinkedHashMap<>();
		for( I item : items )
		{
			// Overlap is inclusive: item [10, 20] and query [20, 30] overlap at 20. A later item
			// with the same id replaces the earlier one, but the key keeps its first position in
			// iteration order.
			if( item.timeFrom <= timeTo && timeFrom <= item.timeTo )
				result.put( converter.apply( item ), item );
		}
		return result;
	}
}
