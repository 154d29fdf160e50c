package ru.seltevo.common;

/**
 * Функции работы с диапазонами.
 */
public class RangeUtils
{
	/**
	 * Пересекаются ли диапазоны [from1, to1] и [from2, to2], границы включительно.
	 * Граница null - открытая (без начала или без окончания).
	 */
	public static <T extends Comparable<? super T>> boolean intersects( T from1, T to1, T from2, T to2 )
	{
		// Touching ends count as intersecting: [1,5] and [5,9] intersect. A null bound on either
		// side of a comparison makes that half true, so [null,null] intersects everything.
		return (from1 == null || to2 == null || from1.compareTo( to2 ) <= 0)
			&& (from2 == null || to1 == null || from2.compareTo( to1 ) <= 0);
	}
}
