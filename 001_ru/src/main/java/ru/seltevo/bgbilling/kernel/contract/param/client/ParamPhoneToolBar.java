/*
 * Fixed toolbar with add and delete buttons for a phone table. Both buttons first commit any
 * running cell edit, so the typed text reaches its row before the rows change.
 */
package ru.seltevo.bgbilling.kernel.contract.param.client;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JToolBar;

/**
 * Кнопки таблицы телефонов: добавить пустую строку, удалить выделенные.
 */
public class ParamPhoneToolBar
	extends JToolBar
{
	public ParamPhoneToolBar( JTable table, ParamPhoneTableModel model )
	{
		setFloatable( false );
		JButton add = new JButton( "Добавить" );
		add.addActionListener( e -> {
			if( table.isEditing() )
			{
				table.getCellEditor().stopCellEditing();
			}
			model.addRow( new ParamPhoneData() );
			// Starts editing the phone cell of the new last row, so the number can be typed at
			// once.
			table.editCellAt( model.getRowCount() - 1, 0 );
		} );
		JButton delete = new JButton( "Удалить" );
		delete.addActionListener( e -> {
			if( table.isEditing() )
			{
				table.getCellEditor().stopCellEditing();
			}
			model.deleteSelectedRows();
		} );
		add( add );
		add( delete );
	}
}
