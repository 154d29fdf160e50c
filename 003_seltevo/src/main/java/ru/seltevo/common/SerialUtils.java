package ru.seltevo.common;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Функции для сериализации.
 */
public class SerialUtils
{
	/**
	 * serialVersionUID, вычисляемый по имени класса и его сериализуемым полям (имя и тип каждого
	 * нестатического и непереходного поля). Одинаков в любой JVM, меняется при изменении этих полей.
	 * Можно вызывать из инициализатора статического поля самого класса.
	 */
	public static long generateSerialVersionUID( Class<?> clazz )
	{
		StringBuilder signature = new StringBuilder( clazz.getName() );
		Field[] fields = clazz.getDeclaredFields();
		// getDeclaredFields has no defined order, so the fields are sorted by name to keep the
		// result the same in every JVM.
		Arrays.sort( fields, Comparator.comparing( Field::getName ) );
		for( Field field : fields )
		{
			int modifiers = field.getModifiers();
			if( Modifier.isStatic( modifiers ) || Modifier.isTransient( modifiers ) )
				continue;
			// Only fields declared in this class count; inherited fields do not. Changing a
			// field's name or type changes the UID.
			signature.append( ';' ).append( field.getName() ).append( ':' ).append( field.getType().getName() );
		}

		try
		{
			byte[] hash = MessageDigest.getInstance( "SHA-1" ).digest( signature.toString().getBytes( StandardCharsets.UTF_8 ) );
			long result = 0;
			// The first 8 bytes of the SHA-1 hash are read big-endian into one long.
			for( int i = 0; i < 8; i++ )
				result = (result << 8) | (hash[i] & 0xFF);
			return result;
		}
		catch( NoSuchAlgorithmException ex )
		{
			// Every Java platform must provide SHA-1, so this exception is not expected.
			throw new IllegalStateException( ex );
		}
	}
}
