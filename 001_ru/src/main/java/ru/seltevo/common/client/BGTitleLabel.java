/*
 * Label whose font is the inherited one made bold and two points larger.
 */
package ru.seltevo.common.client;

import java.awt.Font;

import javax.swing.JLabel;

/**
 * Заголовок: надпись полужирным шрифтом.
 */
public class BGTitleLabel
	extends JLabel
{
	public BGTitleLabel( String text )
	{
		super( text );
		setFont( getFont().deriveFont( Font.BOLD, getFont().getSize2D() + 2 ) );
	}
}
