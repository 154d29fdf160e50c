package ru.seltevo.common.io;

import java.nio.charset.StandardCharsets;

/**
 * Кодирование Base64.
 */
public class Base64
{
	/**
	 * @return Base64 (RFC 4648) байтов строки в UTF-8
	 */
	public static String encodeUTF8( String str )
	{
		// Standard alphabet with padding and no line breaks.
		return java.util.Base64.getEncoder().encodeToString( str.getBytes( StandardCharsets.UTF_8 ) );
	}
}
