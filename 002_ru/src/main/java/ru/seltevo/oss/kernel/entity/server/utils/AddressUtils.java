package ru.seltevo.oss.kernel.entity.server.utils;

/**
 * Разбор номера дома с дробью: "12/3" - дом "12" и дробь "/3", "7б" - "7" и "б".
 */
public class AddressUtils
{
	/**
	 * @return начальные цифры номера (пустая строка, если их нет или номер не задан)
	 */
	public static String getHouse( String houseFrac )
	{
		// A null number is read as an empty string, so both methods return "" for it and never
		// throw.
		String str = houseFrac != null ? houseFrac.trim() : "";
		int i = 0;
		// The scan stops at the first non-digit: for "12/3" it stops at 2 and gives "12"; for "б7"
		// it stops at 0 and gives "".
		while( i < str.length() && Character.isDigit( str.charAt( i ) ) )
		{
			i++;
		}
		return str.substring( 0, i );
	}

	/**
	 * @return всё после начальных цифр номера (пустая строка, если дроби нет)
	 */
	public static String getHouseFrac( String houseFrac )
	{
		String str = houseFrac != null ? houseFrac.trim() : "";
		// The input is already trimmed, so "12 /3" gives "/3" and "7б" gives "б".
		return str.substring( getHouse( str ).length() ).trim();
	}
}
