package ru.seltevo.bgbilling.client.common.table.renderer;

import java.text.DecimalFormat;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Отрисовщик чисел по формату, выровненных вправо.
 */
public class DecimalTableCellRenderer
	extends DefaultTableCellRenderer
{
	private final DecimalFormat format;

	public DecimalTableCellRenderer( String pattern )
	{
		this.format = new DecimalFormat( pattern );
		setHorizontalAlignment( SwingConstants.RIGHT );
	}

	/**
	 * Два знака после запятой, например 1234.5 - "1 234.50".
	 */
	public static DecimalTableCellRenderer DEFAULT()
	{
		return new DecimalTableCellRenderer( "#,##0.00" );
	}

	public static DecimalTableCellRenderer INTEGER()
	{
		// No fraction digits and no grouping. Fractions are rounded half-even, so 2.5 shows as 2.
		return new DecimalTableCellRenderer( "0" );
	}

	@Override
	protected void setValue( Object value )
	{
		// Values that are not numbers show as text, and null as empty.
		setText( value instanceof Number ? format.format( value ) : (value != null ? String.valueOf( value ) : "") );
	}
}
