/*
 * A read-only, single-selection table of error log entries, filled from an XML element. Each row
 * descendant of the element becomes one table row, in document order, showing its id, time, source
 * and title attributes.
 */
package seltevo.billing.module.admin;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import org.w3c.dom.Element;

import ru.seltevo.common.XMLUtils;

/**
 * Таблица журнала ошибок: код записи (колонка 0), время, источник, заголовок.
 */
public class ErrorLogTable
	extends JTable
{
	private static final String[] COLUMNS = { "Код", "Время", "Источник", "Ошибка" };

	public ErrorLogTable()
	{
		// The anonymous model rejects every edit, so cells change only through setData.
		super( new DefaultTableModel( COLUMNS, 0 )
		{
			@Override
			public boolean isCellEditable( int row, int column )
			{
				return false;
			}
		} );
		setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		getColumnModel().getColumn( 0 ).setPreferredWidth( 60 );
		getColumnModel().getColumn( 1 ).setPreferredWidth( 130 );
		getColumnModel().getColumn( 2 ).setPreferredWidth( 150 );
		getColumnModel().getColumn( 3 ).setPreferredWidth( 500 );
	}

	/**
	 * Строки из элементов row (id, time, source, title); без элемента таблица пуста.
	 */
	public void setData( Element element )
	{
		DefaultTableModel model = (DefaultTableModel)getModel();
		// Old rows are cleared first, so a null element leaves an empty table rather than stale
		// rows.
		model.setRowCount( 0 );
		if( element == null )
		{
			return;
		}
		// getElementsByTagName matches row elements at any depth, not only direct children. A
		// missing attribute shows as an empty string.
		for( Element row : XMLUtils.elements( element.getElementsByTagName( "row" ) ) )
		{
			model.addRow( new Object[] { row.getAttribute( "id" ), row.getAttribute( "time" ), row.getAttribute( "source" ), row.getAttribute( "title" ) } );
		}
	}
}
