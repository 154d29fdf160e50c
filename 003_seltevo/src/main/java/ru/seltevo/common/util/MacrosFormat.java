package ru.seltevo.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Форматирование строки с макросами вида ${name} и ${name(arg1, arg2)}. Значение макроса даёт
 * {@link #invoke(String, Object[], Object[])}; текст вне макросов выводится как есть.
 * Аргументы: целые числа передаются как Integer, строки в кавычках - без кавычек, остальное - строкой.
 */
public abstract class MacrosFormat
{
	private static final Pattern MACROS = Pattern.compile( "\\$\\{\\s*(\\w+)\\s*(?:\\((.*?)\\))?\\s*\\}" );
	/** Запятая вне кавычек: после неё до конца строки идут только целые строки в кавычках. */
	private static final Pattern ARG_DELIMITER = Pattern.compile( "\\s*,\\s*(?=(?:[^\"']*(?:\"[^\"]*\"|'[^']*'))*[^\"']*$)" );

	/** Разобранный шаблон: строки (текст) и вызовы макросов. */
	private List<Object> parts = new ArrayList<>();

	private static final class Call
	{
		final String macros;
		final Object[] args;

		Call( String macros, Object[] args )
		{
			this.macros = macros;
			this.args = args;
		}
	}

	/**
	 * Значение макроса.
	 * @param macros имя макроса
	 * @param args аргументы макроса из шаблона
	 * @param globalArgs аргументы вызова {@link #format(StringBuffer, Object...)}
	 */
	protected abstract Object invoke( String macros, Object[] args, Object[] globalArgs );

	public void setPattern( String pattern )
	{
		List<Object> result = new ArrayList<>();
		if( pattern != null )
		{
			Matcher m = MACROS.matcher( pattern );
			int end = 0;
			while( m.find() )
			{
				if( m.start() > end )
					result.add( pattern.substring( end, m.start() ) );
				result.add( new Call( m.group( 1 ), parseArgs( m.group( 2 ) ) ) );
				end = m.end();
			}
			if( end < pattern.length() )
				result.add( pattern.substring( end ) );
		}
		this.parts = result;
	}

	private static Object[] parseArgs( String str )
	{
		if( str == null || str.isBlank() )
			return new Object[0];
		String[] tokens = ARG_DELIMITER.split( str.trim() );
		Object[] result = new Object[tokens.length];
		for( int i = 0; i < tokens.length; i++ )
		{
			String token = tokens[i];
			if( token.length() >= 2 && (token.startsWith( "\"" ) && token.endsWith( "\"" ) || token.startsWith( "'" ) && token.endsWith( "'" )) )
				result[i] = token.substring( 1, token.length() - 1 );
			else if( token.matches( "-?\\d{1,9}" ) )
				result[i] = Integer.valueOf( token );
			else
				result[i] = token;
		}
		return result;
	}

	/**
	 * Дописывает в buffer строку по шаблону.
	 * @param globalArgs аргументы, передаваемые каждому вызову invoke
	 * @return buffer
	 */
	public StringBuffer format( StringBuffer buffer, Object... globalArgs )
	{
		for( Object part : parts )
		{
			if( part instanceof Call )
			{
				Call call = (Call)part;
				buffer.append( invoke( call.macros, call.args, globalArgs ) );
			}
			else
			{
				buffer.append( part );
			}
		}
		return buffer;
	}
}
