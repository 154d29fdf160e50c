package seltevo.billing.module.tariff.util;

/**
 * Условие ограничения типа времени: маски часов (биты 0-24), дней недели (1-7), дней месяца (1-31)
 * и месяцев (1-12). Строка условия - четыре маски через ",".
 */
public class Condition
{
	/** Все часы, дни недели, дни месяца и месяцы. */
	private int[] values = { 0xFFFFFF, 0xFE, 0xFFFFFFFE, 0x1FFE };

	public Condition()
	{
	}

	public Condition( String data )
	{
		String[] s = data.split( "," );
		// Anything but exactly four comma-separated parts keeps all four default masks; a
		// non-numeric part throws NumberFormatException.
		if( s.length == 4 )
		{
			for( int i = 0; i < 4; i++ )
			{
				values[i] = Integer.parseInt( s[i].trim() );
			}
		}
	}

	public int[] getValues()
	{
		return values;
	}

	public void setValues( int[] values )
	{
		this.values = values;
	}

	public String getData()
	{
		// The default condition gives "16777215,254,-2,8190"; the day-of-month mask uses bit 31,
		// so it prints as a negative number.
		return values[0] + "," + values[1] + "," + values[2] + "," + values[3];
	}

	@Override
	public String toString()
	{
		// The default condition reads "час=0-23; день недели=1-7; день месяца=1-31; месяц=1-12".
		return "час=" + mask( values[0], 0, 24 ) + "; день недели=" + mask( values[1], 1, 7 )
			   + "; день месяца=" + mask( values[2], 1, 31 ) + "; месяц=" + mask( values[3], 1, 12 );
	}

	/**
	 * Маска диапазонами, например биты 1,2,3,5 - "1-3,5".
	 */
	private static String mask( int mask, int min, int max )
	{
		StringBuilder text = new StringBuilder();
		for( int i = min; i <= max; i++ )
		{
			if( (mask & (1 << i)) != 0 )
			{
				int from = i;
				// Extends to the end of a run of set bits but never past max, so the shift stays
				// within the int.
				while( i < max && (mask & (1 << (i + 1))) != 0 )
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
		return text.toString();
	}
}
