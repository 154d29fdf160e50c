/*
 * Table model holding a list of row objects plus column descriptors, which subclasses declare in
 * initColumns and which are built on first access. Cell values come from getValue. By default it
 * reads the property named by the column identifier from a Map, a JSON object or a getter, and
 * subclasses override it for computed columns. The selection helpers need setTable to have been
 * called with the showing BGUTable. They convert between view and model indices, so they still
 * work when the table is sorted.
 */
package ru.seltevo.common.client.table;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.common.model.Id;

/**
 * Модель таблицы из списка строк T. Колонки описываются в {@link #initColumns()}
 * (вызывается при первом обращении к колонкам), значение ячейки по умолчанию - свойство строки
 * с именем идентификатора колонки.
 */
public abstract class BGTableModel<T>
	extends AbstractTableModel
{
	/**
	 * Колонка: заголовок, класс значения, ширины (-1 - не задана), идентификатор,
	 * признак сортировки и отрисовщик.
	 */
	public static class Column
	{
		public final String title;
		/**
		 * Object.class unless the second addColumn form supplies a class.
		 */
		public final Class<?> columnClass;
		public final int minWidth;
		public final int preferredWidth;
		public final int maxWidth;
		public final String identifier;
		public final boolean sortable;
		public final TableCellRenderer renderer;

		Column( String title, Class<?> columnClass, int minWidth, int preferredWidth, int maxWidth, String identifier, boolean sortable, TableCellRenderer renderer )
		{
			this.title = title;
			this.columnClass = columnClass;
			this.minWidth = minWidth;
			this.preferredWidth = preferredWidth;
			this.maxWidth = maxWidth;
			this.identifier = identifier;
			this.sortable = sortable;
			this.renderer = renderer;
		}
	}

	/** Ключ модели. */
	private final String name;
	/**
	 * Null until the first getColumns call; addColumn appends to it, so addColumn may only be
	 * called from initColumns.
	 */
	private List<Column> columns;
	private List<T> rows = new ArrayList<>();

	/**
	 * Таблица, показывающая модель (задаётся таблицей).
	 */
	protected BGUTable table;

	public BGTableModel( String name )
	{
		this.name = name;
	}

	public BGTableModel( String name, Class<T> clazz )
	{
		this( name );
	}

	protected abstract void initColumns();

	public List<Column> getColumns()
	{
		if( columns == null )
		{
			// The list is created before initColumns runs because initColumns fills it through
			// addColumn.
			columns = new ArrayList<>();
			initColumns();
		}
		return columns;
	}

	public void setTable( BGUTable table )
	{
		this.table = table;
	}

	protected void addColumnId()
	{
		// The ID column reads the row's id property, for example getId() on a bean.
		addColumn( "ID", 60, 60, 80, "id", true, null );
	}

	protected void addColumn( String title, int minWidth, int preferredWidth, int maxWidth, String identifier, boolean sortable, TableCellRenderer renderer )
	{
		columns.add( new Column( title, Object.class, minWidth, preferredWidth, maxWidth, identifier, sortable, renderer ) );
	}

	protected void addColumn( String title, Class<?> columnClass, int minWidth, int preferredWidth, int maxWidth, String identifier, boolean sortable )
	{
		columns.add( new Column( title, columnClass, minWidth, preferredWidth, maxWidth, identifier, sortable, null ) );
	}

	public String getIdentifier( int column )
	{
		return getColumns().get( column ).identifier;
	}

	@Override
	public int getColumnCount()
	{
		return getColumns().size();
	}

	@Override
	public String getColumnName( int column )
	{
		return getColumns().get( column ).title;
	}

	@Override
	public Class<?> getColumnClass( int column )
	{
		return getColumns().get( column ).columnClass;
	}

	@Override
	public int getRowCount()
	{
		return rows.size();
	}

	@Override
	public Object getValueAt( int rowIndex, int columnIndex )
	{
		try
		{
			// Any failure of getValue, such as an exception from a getter or an out-of-range row,
			// shows as an empty cell instead of reaching the table.
			return getValue( rows.get( rowIndex ), columnIndex );
		}
		catch( Exception ex )
		{
			return null;
		}
	}

	/**
	 * Значение ячейки: свойство строки (getX/isX, ключ Map или JSON) с именем идентификатора колонки.
	 */
	public Object getValue( T row, int column )
		throws Exception
	{
		String identifier = getIdentifier( column );
		// A null identifier yields null here, so a computed column must be handled by an override
		// before it falls through to this.
		if( row == null || identifier == null )
		{
			return null;
		}
		if( row instanceof Map )
		{
			return ((Map<?, ?>)row).get( identifier );
		}
		if( row instanceof org.json.JSONObject )
		{
			return ((org.json.JSONObject)row).opt( identifier );
		}
		// For example, identifier "subscriberTitle" tries getSubscriberTitle() and then
		// isSubscriberTitle(); only public methods without parameters are found.
		String suffix = Character.toUpperCase( identifier.charAt( 0 ) ) + identifier.substring( 1 );
		for( String prefix : new String[] { "get", "is" } )
		{
			try
			{
				Method method = row.getClass().getMethod( prefix + suffix );
				return method.invoke( row );
			}
			catch( NoSuchMethodException ex )
			{}
		}
		// A row with neither getter yields null.
		return null;
	}

	public List<T> getRows()
	{
		// This is the live internal list, and changes made through it fire no table events.
		return rows;
	}

	public void setData( List<T> data )
	{
		// The given list is copied, so later changes to the caller's list do not reach the model.
		rows = data != null ? new ArrayList<>( data ) : new ArrayList<>();
		fireTableDataChanged();
	}

	/**
	 * С keepSelection выделение строк (по номерам) сохраняется.
	 */
	public void setData( List<T> data, boolean keepSelection )
	{
		// Saves the selected view indices before the data change clears the selection; without
		// keepSelection or a table, nothing is restored.
		int[] selected = keepSelection && table != null ? table.getSelectedRows() : new int[0];
		setData( data );
		for( int index : selected )
		{
			// Indices are reapplied as they were: with rows 2 and 5 selected and 4 new rows, only
			// row 2 is reselected, whichever object now sits there.
			if( index < table.getRowCount() )
			{
				table.addRowSelectionInterval( index, index );
			}
		}
	}

	public void addRow( T row )
	{
		rows.add( row );
		// Only the appended row is reported, so the table keeps its current selection.
		fireTableRowsInserted( rows.size() - 1, rows.size() - 1 );
	}

	public void deleteRows()
	{
		rows.clear();
		fireTableDataChanged();
	}

	public void deleteSelectedRows()
	{
		// removeAll uses equals, so every row equal to a selected one is removed too.
		rows.removeAll( getSelectedRows() );
		fireTableDataChanged();
	}

	/**
	 * Выделенная строка или null.
	 */
	public T getSelectedRow()
	{
		if( table == null || table.getSelectedRow() < 0 )
		{
			return null;
		}
		// The selected view index is converted to a model index because sorting can reorder rows.
		return rows.get( table.convertRowIndexToModel( table.getSelectedRow() ) );
	}

	public Optional<T> optSelectedRow()
	{
		return Optional.ofNullable( getSelectedRow() );
	}

	public List<T> getSelectedRows()
	{
		List<T> result = new ArrayList<>();
		if( table != null )
		{
			for( int index : table.getSelectedRows() )
			{
				result.add( rows.get( table.convertRowIndexToModel( index ) ) );
			}
		}
		return result;
	}

	/**
	 * Выделяет строку с кодом id (строки {@link Id}).
	 */
	public void setSelectedRow( int id )
	{
		for( int i = 0; i < rows.size(); i++ )
		{
			// Only Id rows are compared, and the first match becomes the sole selection; nothing
			// happens without a table or a match.
			if( rows.get( i ) instanceof Id && ((Id)rows.get( i )).getId() == id && table != null )
			{
				int index = table.convertRowIndexToView( i );
				table.setRowSelectionInterval( index, index );
				// Scrolls so the newly selected row is visible.
				table.scrollRectToVisible( table.getCellRect( index, 0, true ) );
				return;
			}
		}
	}

	/**
	 * Значение колонки identifier выделенной строки строкой или null.
	 */
	public String getValueFromSelectedRow( String identifier )
	{
		T row = getSelectedRow();
		if( row == null )
		{
			return null;
		}
		for( int i = 0; i < getColumnCount(); i++ )
		{
			// The first column with this identifier is used, and a failing getValue gives null.
			if( identifier.equals( getIdentifier( i ) ) )
			{
				try
				{
					Object value = getValue( row, i );
					return value != null ? String.valueOf( value ) : null;
				}
				catch( Exception ex )
				{
					return null;
				}
			}
		}
		return null;
	}
}
