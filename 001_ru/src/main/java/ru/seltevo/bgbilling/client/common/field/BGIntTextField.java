package ru.seltevo.bgbilling.client.common.field;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Поле ввода целого числа: принимает только цифры.
 */
public class BGIntTextField
	extends BGTextField
{
	public BGIntTextField()
	{
		this( 0 );
	}

	public BGIntTextField( int columns )
	{
		super( columns );
		((AbstractDocument)getDocument()).setDocumentFilter( new DocumentFilter()
		{
			@Override
			public void insertString( FilterBypass fb, int offset, String text, AttributeSet attr )
				throws BadLocationException
			{
				// Digits are filtered out of both typed and pasted text, so "1 2a3" inserts "123".
				// Minus signs and separators are dropped too.
				super.insertString( fb, offset, digits( text ), attr );
			}

			@Override
			public void replace( FilterBypass fb, int offset, int length, String text, AttributeSet attrs )
				throws BadLocationException
			{
				super.replace( fb, offset, length, digits( text ), attrs );
			}
		} );
	}

	private static String digits( String text )
	{
		// Null text is passed through unchanged.
		return text == null ? null : text.replaceAll( "\\D", "" );
	}
}
