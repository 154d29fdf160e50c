package ru.seltevo.bgbilling.server.util;

import java.security.SecureRandom;

import ru.seltevo.common.ParameterMap;

/**
 * Пароли договоров по настройкам сервера: длина от contract.password.length.min до
 * contract.password.length.max символов из contract.password.chars.
 */
public class PswdGen
{
	private static final SecureRandom RANDOM = new SecureRandom();

	public static int getPasswordLengthMin( ParameterMap setup )
	{
		return setup.getInt( "contract.password.length.min", 6 );
	}

	public static int getPasswordLengthMax( ParameterMap setup )
	{
		return setup.getInt( "contract.password.length.max", 16 );
	}

	public static String getPasswordChars( ParameterMap setup )
	{
		return setup.get( "contract.password.chars", "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ" );
	}

	/**
	 * @return случайный пароль наименьшей допустимой длины из допустимых символов
	 */
	public static String generatePassword( ParameterMap setup )
	{
		String chars = getPasswordChars( setup );
		StringBuilder result = new StringBuilder();
		// With the defaults this gives 6 characters out of 62.
		for( int i = getPasswordLengthMin( setup ); i > 0; i-- )
		{
			// Each character is picked by a SecureRandom index into chars. An empty chars setting
			// makes nextInt throw IllegalArgumentException.
			result.append( chars.charAt( RANDOM.nextInt( chars.length() ) ) );
		}
		return result.toString();
	}

	/**
	 * @return true - все символы пароля из chars
	 */
	public static boolean checkChars( String pswd, String chars )
	{
		// An empty password passes, because allMatch on an empty stream is true.
		return pswd.chars().allMatch( c -> chars.indexOf( c ) >= 0 );
	}
}
