package ru.seltevo.common.inet;

/**
 * Текстовая запись IP-адресов (4 байта - IPv4, 16 байт - IPv6).
 */
public class IpAddress
{
	/**
	 * IPv4 - "192.168.0.1"; IPv6 - все восемь групп без сокращения: "2001:db8:0:0:0:0:0:1".
	 */
	public static String toString( byte[] address )
	{
		// Any length other than 16 is written as dotted decimal, one number per byte.
		if( address.length != 16 )
			return toIPv4String( address );

		StringBuilder result = new StringBuilder( 39 );
		for( int i = 0; i < 8; i++ )
		{
			if( i > 0 )
				result.append( ':' );
			// Hex without leading zeros: group 0x0db8 prints as "db8".
			result.append( Integer.toHexString( group( address, i ) ) );
		}
		return result.toString();
	}

	/**
	 * Запись по RFC 5952: IPv4 - "192.168.0.1"; IPv6 - со сжатием самой длинной (не короче двух групп)
	 * последовательности нулевых групп: "2001:db8::1".
	 */
	public static String toRFCString( byte[] address )
	{
		if( address.length != 16 )
			return toIPv4String( address );

		// самая длинная последовательность нулевых групп, при равной длине - первая
		int bestStart = -1, bestLength = 0;
		// Each zero run is measured. The strict > keeps the first of runs of equal length.
		for( int i = 0; i < 8; )
		{
			if( group( address, i ) != 0 )
			{
				i++;
				continue;
			}
			int start = i;
			while( i < 8 && group( address, i ) == 0 )
				i++;
			if( i - start > bestLength )
			{
				bestStart = start;
				bestLength = i - start;
			}
		}
		// A single zero group is written as "0", not as "::".
		if( bestLength < 2 )
			bestStart = -1;

		StringBuilder result = new StringBuilder( 39 );
		for( int i = 0; i < 8; i++ )
		{
			if( i == bestStart )
			{
				result.append( "::" );
				// Skips the rest of the run, so the next group follows "::" without an extra
				// colon.
				i += bestLength - 1;
				continue;
			}
			if( result.length() > 0 && result.charAt( result.length() - 1 ) != ':' )
				result.append( ':' );
			result.append( Integer.toHexString( group( address, i ) ) );
		}
		return result.toString();
	}

	private static int group( byte[] address, int index )
	{
		// index is 0..7 and reads bytes 2i and 2i+1 big-endian: 0x20 and 0x01 give 0x2001.
		return ((address[index * 2] & 0xFF) << 8) | (address[index * 2 + 1] & 0xFF);
	}

	private static String toIPv4String( byte[] address )
	{
		StringBuilder result = new StringBuilder( 15 );
		for( int i = 0; i < address.length; i++ )
		{
			if( i > 0 )
				result.append( '.' );
			result.append( address[i] & 0xFF );
		}
		return result.toString();
	}
}
