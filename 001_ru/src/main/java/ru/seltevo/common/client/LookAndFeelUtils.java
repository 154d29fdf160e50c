package ru.seltevo.common.client;

import java.util.function.Supplier;

import javax.swing.JButton;

/**
 * Размеры элементов текущего оформления.
 */
public class LookAndFeelUtils
{
	/**
	 * Высота обычной кнопки с текстом.
	 */
	public static final Supplier<Integer> BUTTON_HEIGHT = () -> new JButton( "M" ).getPreferredSize().height;
}
