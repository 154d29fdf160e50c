package ru.seltevo.bgbilling.client.common.field;

import javax.swing.JTextField;

/**
 * Поле ввода текста.
 */
public class BGTextField
	extends JTextField
{
	/**
	 * Common base for the client's input fields, such as the integer and mask fields.
	 */
	public BGTextField()
	{
		super();
	}

	public BGTextField( int columns )
	{
		super( columns );
	}
}
