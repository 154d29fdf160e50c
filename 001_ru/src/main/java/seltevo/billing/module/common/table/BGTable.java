/*
 * A JTable on a DefaultTableModel whose columns are added through addColumn, which also adds a
 * matching model column. Automatic column creation and column dragging are turned off.
 */
package seltevo.billing.module.common.table;

import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * Таблица на {@link DefaultTableModel}: колонки добавляются {@link BGTableColumn}, строки - векторами.
 */
public class BGTable
	extends JTable
{
	public BGTable()
	{
		super( new DefaultTableModel() );
		// Without this, the model's addColumn call below would rebuild the column model and drop
		// the columns configured so far.
		setAutoCreateColumnsFromModel( false );
		getTableHeader().setReorderingAllowed( false );
	}

	/**
	 * Колонка добавляется и в модель.
	 */
	@Override
	public void addColumn( TableColumn column )
	{
		DefaultTableModel model = (DefaultTableModel)getModel();
		// The model index is taken before the model grows, so the third column added gets index 2.
		column.setModelIndex( model.getColumnCount() );
		model.addColumn( column.getIdentifier() );
		super.addColumn( column );
	}

	@Override
	public boolean isCellEditable( int row, int column )
	{
		TableColumn tableColumn = getColumnModel().getColumn( column );
		// The column argument is a view index. Plain TableColumn objects are never editable.
		return tableColumn instanceof BGTableColumn && ((BGTableColumn)tableColumn).isEditable();
	}

	public void addRow( Vector<?> rowData )
	{
		((DefaultTableModel)getModel()).addRow( rowData );
	}

	public void removeRow( int row )
	{
		((DefaultTableModel)getModel()).removeRow( row );
	}

	public void removeRows()
	{
		((DefaultTableModel)getModel()).setRowCount( 0 );
	}
}
