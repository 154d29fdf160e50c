/*
 * Tests argument parsing through an anonymous subclass whose invoke echoes the macro name,
 * argument count and arguments, so the output string shows how the pattern was split.
 */
package ru.seltevo.common.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/**
 * Аргументы макроса: строка в кавычках с запятой внутри остаётся одним аргументом.
 */
public class MacrosFormatTest
{
	@Test
	public void quotedArgumentKeepsItsComma()
	{
		MacrosFormat format = new MacrosFormat()
		{
			@Override
			protected Object invoke( String macros, Object[] args, Object[] globalArgs )
			{
				return macros + args.length + Arrays.asList( args );
			}
		};
		format.setPattern( "${join(\"a, b\", 5, 'c,d')}" );
		// The count 3 shows that the commas inside quotes did not split the arguments; the quotes
		// themselves are stripped.
		assertEquals( "join3[a, b, 5, c,d]", format.format( new StringBuffer() ).toString() );
	}
}
