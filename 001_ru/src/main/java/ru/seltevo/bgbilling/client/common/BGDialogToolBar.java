package ru.seltevo.bgbilling.client.common;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JToolBar;

import ru.seltevo.bgbilling.client.util.ClientUtils;

/**
 * Панель инструментов панелей и диалогов. Кнопки-команды ({@link #addButton(String, String, String)},
 * стандартные - {@link #setDefaultButtons(ActionListener)}) выставляются {@link #setToolBar(String[])}
 * и передают свою команду слушателю.
 */
public class BGDialogToolBar
	extends JToolBar
{
	/**
	 * Keyed by command. Adding the same command again replaces its icon and tooltip. Display order
	 * comes from setToolBar.
	 */
	private final Map<String, String[]> buttons = new LinkedHashMap<>();
	private ActionListener actionListener;

	public BGDialogToolBar()
	{
		setFloatable( false );
		setRollover( true );
	}

	/**
	 * Кнопка команды command с иконкой icon и подсказкой.
	 */
	public void addButton( String command, String icon, String toolTip )
	{
		// Only registers the button; it appears after setToolBar.
		buttons.put( command, new String[] { icon, toolTip } );
	}

	public void setActionListener( ActionListener actionListener )
	{
		this.actionListener = actionListener;
	}

	/**
	 * Стандартные кнопки newItem, editItem, copyItem, deleteItem, refresh со слушателем listener.
	 */
	public void setDefaultButtons( ActionListener listener )
	{
		addButton( "newItem", "item_add", "Новый" );
		addButton( "editItem", "item_edit", "Редактировать" );
		addButton( "copyItem", "item_copy", "Копировать" );
		addButton( "deleteItem", "item_delete", "Удалить" );
		addButton( "refresh", "refresh", "Обновить" );
		// Replaces any earlier listener.
		setActionListener( listener );
	}

	/**
	 * Выставляет кнопки команд commands в этом порядке.
	 */
	public void setToolBar( String[] commands )
	{
		// Removes every child, including components not added through setToolBar.
		removeAll();
		for( String command : commands )
		{
			String[] button = buttons.get( command );
			// Commands that were never registered are skipped without error.
			if( button != null )
			{
				JButton result = new JButton( ClientUtils.getIcon( button[0] ) );
				result.setToolTipText( button[1] );
				result.setActionCommand( command );
				result.setFocusable( false );
				// The listener is read at click time, so a later setActionListener still takes
				// effect.
				result.addActionListener( e -> {
					if( actionListener != null )
					{
						actionListener.actionPerformed( e );
					}
				} );
				add( result );
			}
		}
		// The toolbar may already be visible, so the layout is recalculated.
		revalidate();
	}

	/**
	 * Кнопки с иконкой показывают только иконку (название - в подсказке).
	 */
	public void compact()
	{
		for( Component c : getComponents() )
		{
			if( c instanceof AbstractButton && ((AbstractButton)c).getIcon() != null )
			{
				((AbstractButton)c).setHideActionText( true );
			}
			// Every component becomes unfocusable, not only buttons with icons.
			c.setFocusable( false );
		}
	}
}
