package ru.seltevo.bgbilling.client.common.field;

/**
 * Ввод набора чисел от min до max перечислением и диапазонами ("1-5,7"),
 * значение - битовая маска (бит n - число n).
 */
public class BGMaskInputTextField
	extends BGTextField
{
	private final int min;
	private final int max;

	public BGMaskInputTextField( int min, int max, int columns )
	{
		super( columns );
		this.min = min;
		this.max = max;
	}

	/**
	 * Маска введённых чисел; числа вне диапазона и нечисловые части пропускаются.
	 */
	public long getLong()
	{
		long result = 0;
		for( String part : getText().split( "," ) )
		{
			// "3-5" gives from 3 and to 5; a single number is a one-element range.
			String[] range = part.trim().split( "-" );
			try
			{
				int from = Integer.parseInt( range[0].trim() );
				int to = range.length > 1 ? Integer.parseInt( range[1].trim() ) : from;
				// Clipped to min..max, so out-of-range or reversed parts set no bits.
				for( int i = Math.max( from, min ); i <= Math.min( to, max ); i++ )
				{
					// For example, "1-3,5" sets bits 1, 2, 3 and 5, which gives 46.
					result |= 1L << i;
				}
			}
			catch( NumberFormatException ex )
			{}
		}
		return result;
	}

	/**
	 * Показывает маску диапазонами, например биты 1,2,3,5 - "1-3,5".
	 */
	public void setLong( long mask )
	{
		StringBuilder text = new StringBuilder();
		for( int i = min; i <= max; i++ )
		{
			if( (mask & (1L << i)) != 0 )
			{
				int from = i;
				// Extends the run while the next bit is set. i ends on the run's last bit, and the
				// loop's i++ moves past it.
				while( i < max && (mask & (1L << (i + 1))) != 0 )
				{
					i++;
				}
				if( text.length() > 0 )
				{
					text.append( ',' );
				}
				text.append( from == i ? String.valueOf( from ) : from + "-" + i );
			}
		}
		setText( text.toString() );
	}
}
