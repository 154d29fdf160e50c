/*
 * A JButton subclass whose three constructors only pass their argument on to JButton, giving the
 * client a button type of its own.
 */
package ru.seltevo.bgbilling.client.common;

import javax.swing.Action;
import javax.swing.JButton;

/**
 * Кнопка клиента.
 */
public class BGButton
	extends JButton
{
	public BGButton()
	{
		super();
	}

	public BGButton( String text )
	{
		super( text );
	}

	public BGButton( Action action )
	{
		super( action );
	}
}
