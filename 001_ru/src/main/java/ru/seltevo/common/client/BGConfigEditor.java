/*
 * Scrollable plain text area for configuration text, drawn in a monospaced font of the area's
 * default size.
 */
package ru.seltevo.common.client;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Редактор конфигурации (строки ключ=значение) моноширинным шрифтом.
 */
public class BGConfigEditor
	extends JPanel
{
	private final JTextArea text = new JTextArea();

	public BGConfigEditor()
	{
		super( new BorderLayout() );
		text.setFont( new Font( Font.MONOSPACED, Font.PLAIN, text.getFont().getSize() ) );
		add( new JScrollPane( text ), BorderLayout.CENTER );
	}

	public String getText()
	{
		return text.getText();
	}

	public void setText( String value )
	{
		text.setText( value );
		// Moves the caret to the start after loading, so the view opens at the first line rather
		// than at the end of the inserted text.
		text.setCaretPosition( 0 );
	}
}
