package ru.seltevo.bgbilling.client.common.table.renderer;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Отрисовщик ячейки с заданным выравниванием текста.
 */
public class HorizontalAlignmentTableCellRenderer
	extends DefaultTableCellRenderer
{
	/**
	 * alignment is a SwingConstants value such as LEFT, CENTER or RIGHT.
	 */
	public HorizontalAlignmentTableCellRenderer( int alignment )
	{
		setHorizontalAlignment( alignment );
	}

	/**
	 * Each factory returns a new renderer, so columns do not share one instance.
	 */
	public static HorizontalAlignmentTableCellRenderer LEFT()
	{
		return new HorizontalAlignmentTableCellRenderer( SwingConstants.LEFT );
	}

	public static HorizontalAlignmentTableCellRenderer CENTER()
	{
		return new HorizontalAlignmentTableCellRenderer( SwingConstants.CENTER );
	}

	public static HorizontalAlignmentTableCellRenderer RIGHT()
	{
		return new HorizontalAlignmentTableCellRenderer( SwingConstants.RIGHT );
	}
}
