/*
 * A read-only table whose columns are described in a module XML document and whose rows come from
 * a server reply. setHeader must run first: it stores the column ids, and setData then uses them
 * to take each row element's attribute with the same name. A row's cells follow the column order
 * of the description.
 */
package seltevo.billing.module.admin.resource;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.common.XMLUtils;

/**
 * Таблица ресурсов: колонки из описания модуля (table id/column id, title, width), строки - элементы
 * row ответа сервера, значения колонок - их атрибуты с id колонки.
 */
public class ResourceTable
	extends JTable
{
	/**
	 * This stays empty until setHeader finds a table description. Until then, setData adds rows
	 * with no cells.
	 */
	private String[] columnIds = new String[0];

	public ResourceTable()
	{
		setModel( new DefaultTableModel()
		{
			@Override
			public boolean isCellEditable( int row, int column )
			{
				return false;
			}
		} );
	}

	public void setHeader( String rbName, Document moduleDoc, String tableId )
	{
		Element table = null;
		if( moduleDoc != null )
		{
			for( Element element : XMLUtils.elements( moduleDoc.getElementsByTagName( "table" ) ) )
			{
				// The loop does not stop at a match, so if several table elements share the id,
				// the last one is used.
				table = tableId.equals( element.getAttribute( "id" ) ) ? element : table;
			}
		}
		DefaultTableModel model = (DefaultTableModel)getModel();
		if( table == null )
		{
			// If no table matches, the existing columns and columnIds are kept.
			return;
		}
		java.util.List<Element> columns = new java.util.ArrayList<>();
		// Column elements are taken at any depth below the table element, in document order.
		XMLUtils.elements( table.getElementsByTagName( "column" ) ).forEach( columns::add );
		columnIds = new String[columns.size()];
		String[] titles = new String[columns.size()];
		for( int i = 0; i < columns.size(); i++ )
		{
			columnIds[i] = columns.get( i ).getAttribute( "id" );
			titles[i] = columns.get( i ).getAttribute( "title" );
		}
		// setColumnIdentifiers rebuilds the view columns from the titles, so ids and widths are
		// applied to the new columns afterwards.
		model.setColumnIdentifiers( titles );
		for( int i = 0; i < columns.size(); i++ )
		{
			TableColumn column = getColumnModel().getColumn( i );
			column.setIdentifier( columnIds[i] );
			String width = columns.get( i ).getAttribute( "width" );
			// A missing width attribute is an empty string, so the column keeps its default width.
			// A non-numeric width throws NumberFormatException.
			if( !width.isEmpty() )
			{
				column.setPreferredWidth( Integer.parseInt( width ) );
			}
		}
	}

	/**
	 * Строки из элементов row документа; без документа таблица пуста.
	 */
	public void setData( Document doc )
	{
		DefaultTableModel model = (DefaultTableModel)getModel();
		model.setRowCount( 0 );
		if( doc == null )
		{
			return;
		}
		for( Element row : XMLUtils.elements( doc.getElementsByTagName( "row" ) ) )
		{
			Object[] values = new Object[columnIds.length];
			for( int i = 0; i < columnIds.length; i++ )
			{
				// Missing attributes become empty strings.
				values[i] = row.getAttribute( columnIds[i] );
			}
			model.addRow( values );
		}
	}
}
