package ru.seltevo.common;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import ru.seltevo.common.model.Idable;

/**
 * Общие функции работы со строками, числами и списками.
 */
public class Utils
{
	/** Разделитель списков по умолчанию: запятая или точка с запятой с пробелами вокруг. */
	private static final String LIST_DELIMITER = "\\s*[,;]\\s*";

	/**
	 * 62 symbols; nextInt over the full length gives each symbol an equal chance.
	 */
	private static final char[] ALPHANUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".toCharArray();

	private static final SecureRandom random = new SecureRandom();

	/**
	 * @return true, если строка null или состоит только из пробельных символов
	 */
	public static boolean isBlankString( String str )
	{
		// String.trim strips only characters up to U+0020, so other Unicode spaces count as
		// content.
		return str == null || str.trim().isEmpty();
	}

	public static boolean notBlankString( String str )
	{
		return !isBlankString( str );
	}

	/**
	 * @return true, если строка null или пустая (пробелы - не пустота)
	 */
	public static boolean isEmptyString( String str )
	{
		return str == null || str.isEmpty();
	}

	public static boolean notEmptyString( String str )
	{
		return !isEmptyString( str );
	}

	/**
	 * @return пустая строка вместо null
	 */
	public static String maskNull( String str )
	{
		return str == null ? "" : str;
	}

	/**
	 * @return def вместо null или пробельной строки
	 */
	public static String maskBlank( String str, String def )
	{
		return isBlankString( str ) ? def : str;
	}

	public static boolean isEmptyCollection( Collection<?> collection )
	{
		return collection == null || collection.isEmpty();
	}

	public static boolean notEmptyCollection( Collection<?> collection )
	{
		return !isEmptyCollection( collection );
	}

	/**
	 * @return число из строки (пробелы по краям отбрасываются) или 0, если строка не число
	 */
	public static int parseInt( String str )
	{
		return parseInt( str, 0 );
	}

	public static int parseInt( String str, int def )
	{
		if( str == null )
			return def;
		try
		{
			// Only surrounding whitespace is tolerated. A value outside the int range also throws
			// NumberFormatException and gives def.
			return Integer.parseInt( str.trim() );
		}
		catch( NumberFormatException ex )
		{
			return def;
		}
	}

	public static long parseLong( String str )
	{
		if( str == null )
			return 0;
		try
		{
			// A value outside the long range gives 0, the same as text that is not a number.
			return Long.parseLong( str.trim() );
		}
		catch( NumberFormatException ex )
		{
			return 0;
		}
	}

	/**
	 * @return true для "1", "true", "yes", "on"; иначе false
	 */
	public static boolean parseBoolean( String str )
	{
		return parseBoolean( str, false );
	}

	/**
	 * Истина - "1", "true", "yes", "on"; ложь - "0", "false", "no", "off" (без учёта регистра).
	 * @return def для null и любого другого значения
	 */
	public static boolean parseBoolean( String str, boolean def )
	{
		if( str == null )
			return def;
		switch( str.trim().toLowerCase() )
		{
			case "1":
			case "true":
			case "yes":
			case "on":
				return true;
			case "0":
			case "false":
			case "no":
			case "off":
				return false;
			default:
				return def;
		}
	}

	/**
	 * Запятая принимается как десятичный разделитель: "1,5" - 1.5.
	 * @return def, если строка null, пустая или не число
	 */
	public static BigDecimal parseBigDecimal( String str, BigDecimal def )
	{
		if( isBlankString( str ) )
			return def;
		try
		{
			// Only the comma is replaced, so "1.000,5" becomes "1.000.5" and gives def. Exponent
			// form such as "1e3" is accepted.
			return new BigDecimal( str.trim().replace( ',', '.' ) );
		}
		catch( NumberFormatException ex )
		{
			return def;
		}
	}

	/**
	 * Сумма с двумя знаками после точки: 100 - "100.00".
	 */
	public static String formatCost( BigDecimal value )
	{
		// value must not be null. HALF_UP turns 2.345 into "2.35" and -2.345 into "-2.35".
		// toPlainString avoids forms like 1E+3.
		return value.setScale( 2, RoundingMode.HALF_UP ).toPlainString();
	}

	/**
	 * Сумма для вывода и обратного ввода: с двумя знаками после точки, без разделителей разрядов.
	 */
	public static String formatBigDecimalSumm( BigDecimal value )
	{
		return value.setScale( 2, RoundingMode.HALF_UP ).toPlainString();
	}

	/**
	 * Элементы через запятую: [1, 2, 3] - "1,2,3". Обратное - {@link #toIntegerList(String)}, {@link #toList(String)}.
	 */
	public static String toString( Collection<?> collection )
	{
		return toString( collection, "," );
	}

	/**
	 * @return элементы через delim; пустая строка для null или пустой коллекции
	 */
	public static String toString( Collection<?> collection, String delim )
	{
		if( collection == null )
			return "";
		StringJoiner result = new StringJoiner( delim );
		// String.valueOf writes a null element as the text "null".
		for( Object item : collection )
			result.add( String.valueOf( item ) );
		return result.toString();
	}

	/**
	 * Разбор строки через запятую или точку с запятой; пустые элементы пропускаются.
	 * @return изменяемый список; пустой для null
	 */
	public static List<String> toList( String str )
	{
		return toList( str, LIST_DELIMITER );
	}

	/**
	 * @param regexp регулярное выражение разделителя
	 */
	public static List<String> toList( String str, String regexp )
	{
		List<String> result = new ArrayList<>();
		if( str == null )
			return result;
		// split drops trailing empty pieces; the isEmpty check also drops leading and inner ones,
		// so ",a,,b" gives [a, b].
		for( String item : str.split( regexp ) )
		{
			item = item.trim();
			if( !item.isEmpty() )
				result.add( item );
		}
		return result;
	}

	/**
	 * "1,2, 3" - [1, 2, 3]; элементы, не являющиеся числами, пропускаются.
	 * @return изменяемый список; пустой для null
	 */
	public static List<Integer> toIntegerList( String str )
	{
		List<Integer> result = new ArrayList<>();
		for( String item : toList( str ) )
		{
			try
			{
				// No trim is needed here because toList already trimmed the items. Numbers outside
				// the int range are skipped like other non-numbers.
				result.add( Integer.valueOf( item ) );
			}
			catch( NumberFormatException ex )
			{
			}
		}
		return result;
	}

	/**
	 * Как {@link #toIntegerList(String)}, без повторов, в порядке строки.
	 */
	public static Set<Integer> toIntegerSet( String str )
	{
		return new LinkedHashSet<>( toIntegerList( str ) );
	}

	/**
	 * @return список id элементов в их порядке
	 */
	public static List<Integer> toIdList( Collection<? extends Idable> items )
	{
		List<Integer> result = new ArrayList<>();
		if( items != null )
		{
			for( Idable item : items )
				result.add( item.getId() );
		}
		return result;
	}

	/**
	 * Битовая маска из перечня номеров битов: "0,3" - 1 + 8 = 9. Номера вне 0..63 пропускаются.
	 */
	public static long enumToMask( String str )
	{
		long mask = 0;
		for( Integer bit : toIntegerList( str ) )
		{
			// The range check is required: Java shifts a long by bit mod 64, so 64 would set bit 0
			// and -1 would set bit 63.
			if( bit >= 0 && bit < 64 )
				mask |= 1L << bit;
		}
		return mask;
	}

	public static int unsignedByteToInt( byte b )
	{
		// Byte -1 becomes 255 instead of -1.
		return b & 0xFF;
	}

	/**
	 * MD5-хеш строки в указанной кодировке, 32 шестнадцатеричных символа в верхнем регистре.
	 */
	public static String getDigest( String str, String charset )
	{
		try
		{
			// The bytes depend on charset, so the same text in another encoding gives another
			// hash. An unknown charset name throws from Charset.forName.
			byte[] digest = MessageDigest.getInstance( "MD5" ).digest( str.getBytes( Charset.forName( charset ) ) );
			StringBuilder result = new StringBuilder( digest.length * 2 );
			for( byte b : digest )
				result.append( String.format( "%02X", b & 0xFF ) );
			return result.toString();
		}
		catch( NoSuchAlgorithmException ex )
		{
			// Every Java platform must provide MD5, so this branch is not expected to run.
			throw new IllegalStateException( ex );
		}
	}

	/**
	 * Случайная строка из латинских букв и цифр.
	 */
	public static String randomAlphanumeric( int length )
	{
		// Length 0 gives an empty string. A negative length throws NegativeArraySizeException.
		char[] result = new char[length];
		for( int i = 0; i < length; i++ )
			result[i] = ALPHANUMERIC[random.nextInt( ALPHANUMERIC.length )];
		return new String( result );
	}

	/**
	 * Читает поток до конца и закрывает его.
	 */
	public static byte[] readByBlock( InputStream is )
		throws IOException
	{
		// try-with-resources on the parameter closes the stream even when reading throws.
		try( is )
		{
			return is.readAllBytes();
		}
	}

	/**
	 * Текст первого элемента message ответа сервера.
	 * @return null, если такого элемента нет
	 */
	public static String getMessage( Document doc )
	{
		NodeList list = doc.getElementsByTagName( "message" );
		// The search covers the whole document at any depth. getTextContent joins the text of all
		// descendants.
		return list.getLength() > 0 ? list.item( 0 ).getTextContent() : null;
	}

	/**
	 * Скрытая строка. Возвращает аргумент как есть.
	 */
	public static String swapWords( String str )
	{
		return str;
	}
}
