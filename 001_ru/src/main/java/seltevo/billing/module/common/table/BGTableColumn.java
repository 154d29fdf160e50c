/*
 * A table column set up in one step from an id, header title, widths array, resize flag and
 * renderer. It also carries an editable flag that BGTable checks.
 */
package seltevo.billing.module.common.table;

import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Колонка {@link BGTable}: идентификатор, заголовок, ширины {минимальная, предпочтительная,
 * максимальная, текущая} (-1 - не задана, все 0 - скрытая колонка).
 */
public class BGTableColumn
	extends TableColumn
{
	/**
	 * Columns are editable by default. Call setEditable(false) to make a column read-only.
	 */
	private boolean editable = true;

	private BGTableColumn( String id, String title, int[] widths, boolean resizable, TableCellRenderer renderer )
	{
		setIdentifier( id );
		setHeaderValue( title );
		setCellRenderer( renderer );
		// A null or empty widths array keeps all Swing default widths.
		if( widths != null && widths.length > 0 )
		{
			if( widths[0] > -1 )
				setMinWidth( widths[0] );
			// The maximum is set before the preferred and current widths, which are limited by the
			// minimum and maximum. For example, widths {0, 0, 0} give a column of zero width.
			if( widths.length > 2 && widths[2] > -1 )
				setMaxWidth( widths[2] );
			if( widths.length > 1 && widths[1] > -1 )
				setPreferredWidth( widths[1] );
			if( widths.length > 3 && widths[3] > -1 )
				setWidth( widths[3] );
		}
		setResizable( resizable );
	}

	public static BGTableColumn getInstance( String id, String title, int[] widths, boolean resizable, TableCellRenderer renderer )
	{
		return new BGTableColumn( id, title, widths, resizable, renderer );
	}

	public boolean isEditable()
	{
		return editable;
	}

	public void setEditable( boolean editable )
	{
		this.editable = editable;
	}
}
