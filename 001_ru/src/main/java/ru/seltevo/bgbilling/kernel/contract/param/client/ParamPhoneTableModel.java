/*
 * Table model of phone rows with two editable columns. Column 0 hands out the row object itself,
 * so the phone cell editor receives a ParamPhoneData. setValueAt writes edits back through the row
 * setters.
 */
package ru.seltevo.bgbilling.kernel.contract.param.client;

import ru.seltevo.common.client.table.BGTableModel;

/**
 * Телефоны: колонка номера (класс {@link ParamPhoneData} - для своего редактора ячейки) и колонка
 * комментария; обе правятся в таблице.
 */
public class ParamPhoneTableModel
	extends BGTableModel<ParamPhoneData>
{
	public ParamPhoneTableModel()
	{
		super( "paramPhone" );
	}

	@Override
	protected void initColumns()
	{
		addColumn( "Телефон", ParamPhoneData.class, 150, 200, -1, "self", false );
		addColumn( "Комментарий", String.class, 150, 300, -1, "comment", false );
	}

	@Override
	public Object getValue( ParamPhoneData row, int column )
		throws Exception
	{
		// Column 0 returns the whole row rather than a single property.
		return column == 0 ? row : super.getValue( row, column );
	}

	@Override
	public boolean isCellEditable( int rowIndex, int columnIndex )
	{
		return true;
	}

	@Override
	public void setValueAt( Object value, int rowIndex, int columnIndex )
	{
		ParamPhoneData row = getRows().get( rowIndex );
		if( columnIndex == 0 )
		{
			row.setPhone( value != null ? value.toString() : "" );
		}
		else
		{
			row.setComment( value != null ? value.toString() : "" );
		}
		// Tells the table that the row changed. setPhone trims the text, so a number typed with
		// surrounding spaces is stored without them.
		fireTableRowsUpdated( rowIndex, rowIndex );
	}
}
