package ru.seltevo.bgbilling.client.common;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import ru.seltevo.common.client.table.BGTableModel;

/**
 * Таблица для {@link BGTableModel}: колонки (ширины, отрисовщики, сортировка) берутся из модели.
 */
public class BGUTable
	extends JTable
{
	private final StringBuilder search = new StringBuilder();
	private long searchTime = 0;

	public BGUTable( BGTableModel<?> model )
	{
		super( model );
		setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
		// Columns cannot be dragged, so view column i stays model column i, which setModel relies
		// on when applying the column settings.
		getTableHeader().setReorderingAllowed( false );
	}

	/**
	 * При смене модели колонки строятся заново по описанию модели.
	 */
	@Override
	public void setModel( TableModel model )
	{
		super.setModel( model );
		if( model instanceof BGTableModel )
		{
			BGTableModel<?> bgModel = (BGTableModel<?>)model;
			// The model gets a reference back to the table that shows it.
			bgModel.setTable( this );

			// Each new model gets a new sorter, so any previous sort order is dropped.
			TableRowSorter<TableModel> sorter = new TableRowSorter<>( model );
			setRowSorter( sorter );
			setAutoResizeMode( AUTO_RESIZE_SUBSEQUENT_COLUMNS );
			// Bounded by both counts, because the column model may hold fewer columns than the
			// model describes.
			for( int i = 0; i < bgModel.getColumnCount() && i < getColumnModel().getColumnCount(); i++ )
			{
				BGTableModel.Column c = bgModel.getColumns().get( i );
				TableColumn column = getColumnModel().getColumn( i );
				sorter.setSortable( i, c.sortable );
				if( c.renderer != null )
				{
					column.setCellRenderer( c.renderer );
				}
				// A negative width keeps the Swing default for that column.
				if( c.minWidth > -1 )
				{
					column.setMinWidth( c.minWidth );
				}
				if( c.maxWidth > -1 )
				{
					column.setMaxWidth( c.maxWidth );
				}
				if( c.preferredWidth > -1 )
				{
					column.setPreferredWidth( c.preferredWidth );
				}
			}
		}
	}

	/**
	 * Набор текста в таблице выделяет первую строку, в одной из ячеек которой есть набранный текст.
	 */
	public void enableSearchField()
	{
		addKeyListener( new KeyAdapter()
		{
			@Override
			public void keyTyped( KeyEvent e )
			{
				char ch = e.getKeyChar();
				// Control characters and Ctrl or Alt shortcuts are left to the table's key
				// bindings.
				if( Character.isISOControl( ch ) || e.isControlDown() || e.isAltDown() )
				{
					return;
				}
				// A pause of more than 1500 ms starts a new search, and faster typing extends the
				// current text.
				if( System.currentTimeMillis() - searchTime > 1500 )
				{
					search.setLength( 0 );
				}
				searchTime = System.currentTimeMillis();
				search.append( Character.toLowerCase( ch ) );
				// Rows are scanned in view order, so the first match follows the current sort.
				// Matching is a case-insensitive substring test. With no match, the selection
				// stays as it was.
				for( int row = 0; row < getRowCount(); row++ )
				{
					for( int col = 0; col < getColumnCount(); col++ )
					{
						Object value = getValueAt( row, col );
						if( value != null && String.valueOf( value ).toLowerCase().contains( search ) )
						{
							setRowSelectionInterval( row, row );
							scrollRectToVisible( getCellRect( row, 0, true ) );
							return;
						}
					}
				}
			}
		} );
	}
}
