/*
 * Table cell editor for phone numbers. It uses a one-click text field whose document filter
 * rejects any edit that would leave more than maxDigits digits; non-digit characters are not
 * counted. The editor shows the phone of a ParamPhoneData cell value, and it keeps the table so
 * that stopCellEditing can succeed when no cell is being edited.
 */
package ru.seltevo.bgbilling.kernel.contract.param.client;

import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.PlainDocument;

/**
 * Редактор номера телефона в ячейке: не даёт ввести больше maxDigits цифр; подсказка - допустимые
 * форматы номеров.
 */
public class ParamPhoneTableCellEditor
	extends DefaultCellEditor
{
	private final JTable table;

	public ParamPhoneTableCellEditor( JTable table, int fontSize, int maxDigits, String formats )
	{
		super( new JTextField() );
		this.table = table;
		setClickCountToStart( 1 );
		JTextField field = (JTextField)getComponent();
		field.setFont( new Font( Font.DIALOG, Font.PLAIN, fontSize ) );
		field.setToolTipText( formats );
		PlainDocument document = new PlainDocument();
		document.setDocumentFilter( new DocumentFilter()
		{
			@Override
			public void replace( FilterBypass fb, int offset, int length, String text, AttributeSet attrs )
				throws BadLocationException
			{
				String current = fb.getDocument().getText( 0, fb.getDocument().getLength() );
				// Builds the text as it would look after the edit and counts only its digits. With
				// maxDigits 11, typing 8 into "+7 999 123-45-67" (already 11 digits) is dropped,
				// while a space or a dash is accepted.
				String result = current.substring( 0, offset ) + (text != null ? text : "") + current.substring( offset + length );
				if( result.replaceAll( "[^0-9]", "" ).length() <= maxDigits )
				{
					super.replace( fb, offset, length, text, attrs );
				}
			}

			@Override
			public void insertString( FilterBypass fb, int offset, String text, AttributeSet attr )
				throws BadLocationException
			{
				// Inserts go through the same check as a replace of zero characters. Removals are
				// not filtered, so deleting is always allowed.
				replace( fb, offset, 0, text, attr );
			}
		} );
		field.setDocument( document );
	}

	@Override
	public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column )
	{
		JTextField field = (JTextField)super.getTableCellEditorComponent( table, value, isSelected, row, column );
		field.setText( value instanceof ParamPhoneData ? ((ParamPhoneData)value).getPhone() : value != null ? value.toString() : "" );
		return field;
	}

	/**
	 * Завершает правку, если ячейка сейчас правится (иначе ничего не делает).
	 */
	@Override
	public boolean stopCellEditing()
	{
		return !table.isEditing() || super.stopCellEditing();
	}
}
