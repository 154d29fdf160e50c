package ru.seltevo.bgbilling.client.common;

import java.awt.Font;

import javax.swing.JTextArea;

/**
 * Поле конфигурации (строки ключ=значение) моноширинным шрифтом для вложения в прокрутку.
 */
public class BGConfigEditorPane
	extends JTextArea
{
	public BGConfigEditorPane()
	{
		// Only the font family changes; the default size is kept.
		setFont( new Font( Font.MONOSPACED, Font.PLAIN, getFont().getSize() ) );
	}
}
