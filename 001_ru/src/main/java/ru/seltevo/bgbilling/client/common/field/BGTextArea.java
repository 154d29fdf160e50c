package ru.seltevo.bgbilling.client.common.field;

import java.awt.Insets;

import javax.swing.JTextArea;

/**
 * Многострочное поле с переносом по словам.
 */
public class BGTextArea
	extends JTextArea
{
	public BGTextArea()
	{
		this( 0, 0 );
	}

	public BGTextArea( int rows, int columns )
	{
		super( rows, columns );
		setLineWrap( true );
		// Wraps at word boundaries, not mid-word. The margin is 3 px on each side.
		setWrapStyleWord( true );
		setMargin( new Insets( 3, 3, 3, 3 ) );
	}
}
