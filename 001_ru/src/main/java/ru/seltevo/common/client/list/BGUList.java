/*
 * List over a DefaultListModel that shows items with the combo box's title renderer. setData
 * replaces the contents, getData copies them out in order, and optSelectedValue wraps the
 * selection.
 */
package ru.seltevo.common.client.list;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.swing.DefaultListModel;
import javax.swing.JList;

import ru.seltevo.common.client.BGUComboBox;

/**
 * Список на модели {@link DefaultListModel}; объект показывается названием, как в {@link BGUComboBox}.
 */
public class BGUList<T>
	extends JList<T>
{
	public BGUList()
	{
		super( new DefaultListModel<>() );
		setCellRenderer( new BGUComboBox.TitleRenderer() );
	}

	@Override
	public DefaultListModel<T> getModel()
	{
		// This cast relies on the model installed by the constructor; any other model type would
		// make it fail.
		return (DefaultListModel<T>)super.getModel();
	}

	public void setData( List<T> data )
	{
		DefaultListModel<T> model = getModel();
		// Null data leaves the list empty.
		model.clear();
		if( data != null )
		{
			model.addAll( data );
		}
	}

	public List<T> getData()
	{
		List<T> result = new ArrayList<>();
		for( int i = 0; i < getModel().getSize(); i++ )
		{
			result.add( getModel().getElementAt( i ) );
		}
		return result;
	}

	public Optional<T> optSelectedValue()
	{
		// Empty when nothing is selected.
		return Optional.ofNullable( getSelectedValue() );
	}
}
