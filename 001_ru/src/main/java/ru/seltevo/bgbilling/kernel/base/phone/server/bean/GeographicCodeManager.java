package ru.seltevo.bgbilling.kernel.base.phone.server.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Разбор записи кодов географического деления.
 */
public class GeographicCodeManager
{
	/**
	 * Разбирает запись кодов: коды через запятую; "7(495,499)" - коды с общим началом (7495, 7499);
	 * "4950-4953" и "495(0-3)" - диапазон кодов одной длины.
	 *
	 * @param codes запись кодов
	 * @param expandRanges true - диапазон раскрывается в отдельные коды (4950, 4951, 4952, 4953), false -
	 *            остаётся одним кодом вида "495(0-3)"
	 * @return коды в порядке записи
	 */
	public static List<String> parsePrefixes( String codes, boolean expandRanges )
	{
		List<String> result = new ArrayList<>();
		// codes must not be null.
		parse( "", codes.trim(), expandRanges, result );
		return result;
	}

	private static void parse( String prefix, String codes, boolean expandRanges, List<String> result )
	{
		for( String item : split( codes ) )
		{
			int open = item.indexOf( '(' );
			// The text before the bracket is added to the prefix and the inside is parsed again,
			// so nesting works: 7(49(5,9)) gives 7495 and 7499.
			if( open >= 0 && item.endsWith( ")" ) )
			{
				parse( prefix + item.substring( 0, open ).trim(), item.substring( open + 1, item.length() - 1 ), expandRanges, result );
				continue;
			}

			int dash = item.indexOf( '-' );
			// The check is dash > 0, so an item with a leading dash is not a range and is kept as
			// is.
			if( dash > 0 )
			{
				String from = item.substring( 0, dash ).trim();
				String to = item.substring( dash + 1 ).trim();
				// Equal lengths keep the zero padding unambiguous.
				if( from.length() != to.length() || !from.matches( "\\d+" ) || !to.matches( "\\d+" ) )
				{
					throw new IllegalArgumentException( "Wrong code range: " + item );
				}
				if( expandRanges )
				{
					for( long code = Long.parseLong( from ), last = Long.parseLong( to ); code <= last; code++ )
					{
						// Zero padding to the width of from keeps leading zeros: 0950-0952 gives
						// 0950, 0951, 0952. If from is greater than to, nothing is added.
						result.add( prefix + String.format( "%0" + from.length() + "d", code ) );
					}
				}
				else
				{
					// общее начало границ уходит в префикс: 4950-4953 -> 495(0-3)
					int common = 0;
					// The loop stops one digit short, so at least one digit stays in the range:
					// 4950-4950 gives 495(0-0). The result parses back to the same range.
					while( common < from.length() - 1 && from.charAt( common ) == to.charAt( common ) )
					{
						common++;
					}
					result.add( prefix + from.substring( 0, common ) + "(" + from.substring( common ) + "-" + to.substring( common ) + ")" );
				}
				continue;
			}

			result.add( prefix + item );
		}
	}

	/**
	 * Делит запись по запятым вне скобок; пустые части пропускаются.
	 */
	private static List<String> split( String codes )
	{
		List<String> result = new ArrayList<>();
		int depth = 0;
		int start = 0;
		for( int i = 0; i <= codes.length(); i++ )
		{
			// A virtual comma after the last character flushes the final item.
			char c = i < codes.length() ? codes.charAt( i ) : ',';
			if( c == '(' )
			{
				depth++;
			}
			else if( c == ')' )
			{
				depth--;
			}
			else if( c == ',' && depth == 0 )
			{
				String item = codes.substring( start, i ).trim();
				if( !item.isEmpty() )
				{
					result.add( item );
				}
				start = i + 1;
			}
		}
		return result;
	}
}
