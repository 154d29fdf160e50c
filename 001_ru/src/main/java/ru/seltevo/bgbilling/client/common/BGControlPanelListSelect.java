/*
 * The checked state lives in each BGUListItem's own selected flag, not in the Swing selection
 * model. A click toggles the flag and updateSelection rebuilds the Swing selection from the flags,
 * so highlighted rows mirror the items. getListIds and setListValues read and write those same
 * flags as integer ids or a comma-joined string.
 */
package ru.seltevo.bgbilling.client.common;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import ru.seltevo.bgbilling.common.model.BGUListItem;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.list.BGUList;

/**
 * Список с отметкой пунктов: щелчок по пункту отмечает его (при одиночном выборе -
 * только его) или снимает отметку; отмеченные пункты выделены в списке.
 */
public class BGControlPanelListSelect
	extends JPanel
{
	private final BGUList<BGUListItem> list = new BGUList<>();

	public BGControlPanelListSelect()
	{
		this( false );
	}

	public BGControlPanelListSelect( boolean singleSelect )
	{
		super( new BorderLayout() );
		// The mode only limits the Swing selection; the one-item rule for single mode comes from
		// the click handler clearing every flag.
		list.setSelectionMode( singleSelect ? ListSelectionModel.SINGLE_SELECTION : ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
		list.addMouseListener( new MouseAdapter()
		{
			@Override
			public void mouseClicked( MouseEvent e )
			{
				// locationToIndex returns -1 for an empty list; a click below the last row maps to
				// the nearest row, so it still toggles that row.
				int index = list.locationToIndex( e.getPoint() );
				if( index > -1 )
				{
					BGUListItem item = list.getModel().getElementAt( index );
					// The new state is read before the single-select reset, so clicking the
					// already checked item in single mode unchecks it instead of checking it
					// again.
					boolean selected = !item.isSelected();
					if( singleSelect )
					{
						list.getData().forEach( i -> i.setSelected( false ) );
					}
					item.setSelected( selected );
					updateSelection();
				}
			}
		} );
		add( new JScrollPane( list ), BorderLayout.CENTER );
	}

	private void updateSelection()
	{
		List<Integer> indices = new ArrayList<>();
		for( int i = 0; i < list.getModel().getSize(); i++ )
		{
			if( list.getModel().getElementAt( i ).isSelected() )
			{
				indices.add( i );
			}
		}
		// Overwrites whatever Swing selected on the click with the flags.
		list.setSelectedIndices( indices.stream().mapToInt( Integer::intValue ).toArray() );
		list.repaint();
	}

	public BGUList<BGUListItem> getList()
	{
		return list;
	}

	/**
	 * Коды отмеченных пунктов.
	 */
	public List<Integer> getListIds()
	{
		List<Integer> result = new ArrayList<>();
		for( BGUListItem item : list.getData() )
		{
			if( item.isSelected() )
			{
				result.add( item.getId() );
			}
		}
		return result;
	}

	/**
	 * Коды отмеченных пунктов через запятую.
	 */
	public String getListValues()
	{
		return Utils.toString( getListIds() );
	}

	/**
	 * Отмечает пункты с кодами из values (через запятую), с остальных отметка снимается.
	 */
	public void setListValues( String values )
	{
		List<String> ids = Utils.toList( values );
		for( BGUListItem item : list.getData() )
		{
			// Items whose id is absent from values are unchecked; ids in values that match no item
			// are ignored.
			item.setSelected( ids.contains( String.valueOf( item.getId() ) ) );
		}
		updateSelection();
	}
}
