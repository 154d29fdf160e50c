/*
 * Combo box over a DefaultComboBoxModel that renders GuiTitlable items by their GUI title and lets
 * callers select by numeric id. setData replaces the contents and picks the first item, and
 * getData copies the items out in order. setSelectedItem turns an Integer, or an Id object absent
 * from the list, into the first list item with the same getId.
 */
package ru.seltevo.common.client;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.common.model.GuiTitlable;
import ru.seltevo.common.model.Id;
import ru.seltevo.common.model.IdTitle;

/**
 * Выпадающий список объектов T; объект показывается названием {@link GuiTitlable#getGuiTitle()}.
 * Выбор можно задать кодом (объекты {@link Id}).
 */
public class BGUComboBox<T>
	extends JComboBox<T>
{
	/** Пункт "не выбрано". */
	public static final IdTitle NO_SELECT_IT = IdTitle.NO_SELECT;
	public static final KeyValue NO_SELECT_KV = KeyValue.NO_SELECT;
	/** Разделитель пунктов. */
	public static final IdTitle SEPARATOR = new IdTitle( -1, "──────────" );

	public BGUComboBox()
	{
		this( false );
	}

	public BGUComboBox( boolean editable )
	{
		super( new DefaultComboBoxModel<>() );
		setEditable( editable );
		setRenderer( new TitleRenderer() );
	}

	/** Показывает объект названием {@link GuiTitlable#getGuiTitle()} (и в списках BGUList). */
	public static class TitleRenderer
		extends DefaultListCellRenderer
	{
		@Override
		public Component getListCellRendererComponent( JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus )
		{
			// Values that are not GuiTitlable, including null, go to the default renderer
			// unchanged.
			Object text = value instanceof GuiTitlable ? ((GuiTitlable)value).getGuiTitle() : value;
			return super.getListCellRendererComponent( list, text, index, isSelected, cellHasFocus );
		}
	}

	public void setData( List<T> data )
	{
		// This cast holds only while the model installed by the constructor is kept.
		DefaultComboBoxModel<T> model = (DefaultComboBoxModel<T>)getModel();
		model.removeAllElements();
		if( data != null )
		{
			model.addAll( data );
			if( !data.isEmpty() )
			{
				// Null or empty data leaves the box with no items and nothing selected.
				setSelectedIndex( 0 );
			}
		}
	}

	public List<T> getData()
	{
		List<T> result = new ArrayList<>();
		for( int i = 0; i < getItemCount(); i++ )
		{
			result.add( getItemAt( i ) );
		}
		return result;
	}

	@Override
	@SuppressWarnings("unchecked")
	public T getSelectedItem()
	{
		return (T)super.getSelectedItem();
	}

	/**
	 * Целое число выбирает пункт с таким кодом, объект {@link Id}, которого нет в списке, -
	 * пункт с его кодом.
	 */
	@Override
	public void setSelectedItem( Object item )
	{
		// Integer.MIN_VALUE marks items that are neither Integer nor Id; those always go straight
		// to the standard selection.
		int id = item instanceof Integer ? (Integer)item : (item instanceof Id ? ((Id)item).getId() : Integer.MIN_VALUE);
		// An Id already in the list is selected by equality as usual. Example: passing 7, or a new
		// Id object with id 7 that is not in the list, selects the first item whose getId is 7.
		if( id != Integer.MIN_VALUE && (item instanceof Integer || ((DefaultComboBoxModel<T>)getModel()).getIndexOf( item ) < 0) )
		{
			for( int i = 0; i < getItemCount(); i++ )
			{
				if( getItemAt( i ) instanceof Id && ((Id)getItemAt( i )).getId() == id )
				{
					super.setSelectedItem( getItemAt( i ) );
					return;
				}
			}
		}
		// Also reached when no item matched the id, in which case the original object goes to the
		// standard JComboBox selection.
		super.setSelectedItem( item );
	}
}
