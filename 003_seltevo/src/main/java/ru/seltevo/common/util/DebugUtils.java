/*
 * Builds a debug string by reflection: walks the class chain from the object's class up to, but
 * not including, Object, then lists each instance field as name=value from the topmost base class
 * down, reading private fields through setAccessible.
 */
package ru.seltevo.common.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Отладочный вывод объектов.
 */
public class DebugUtils
{
	/**
	 * Все нестатические поля объекта, начиная с полей базовых классов:
	 * "ContractStatus{id=1, contractId=5, ...}". Массивы выводятся поэлементно.
	 */
	public static String dumpObject( Object object )
	{
		if( object == null )
			return "null";

		List<Class<?>> classes = new ArrayList<>();
		// Inserting at index 0 reverses the walk, so base-class fields come first.
		for( Class<?> clazz = object.getClass(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass() )
			classes.add( 0, clazz );

		StringBuilder result = new StringBuilder( object.getClass().getSimpleName() ).append( '{' );
		boolean first = true;
		for( Class<?> clazz : classes )
		{
			for( Field field : clazz.getDeclaredFields() )
			{
				if( Modifier.isStatic( field.getModifiers() ) || field.isSynthetic() )
					continue;
				if( !first )
					result.append( ", " );
				first = false;
				result.append( field.getName() ).append( '=' );
				try
				{
					field.setAccessible( true );
					Object value = field.get( object );
					result.append( value != null && value.getClass().isArray() ? arrayToString( value ) : value );
				}
				catch( Exception ex )
				{
					// An unreadable field prints as '?' instead of failing the whole dump.
					result.append( '?' );
				}
			}
		}
		return result.append( '}' ).toString();
	}

	private static String arrayToString( Object array )
	{
		// Wrapping in Object[] lets deepToString print primitive and nested arrays alike; the
		// outer brackets are then cut, so int[]{1, 2} gives "[1, 2]".
		String result = Arrays.deepToString( new Object[] { array } );
		return result.substring( 1, result.length() - 1 );
	}
}
