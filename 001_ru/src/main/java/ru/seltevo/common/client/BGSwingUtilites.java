/*
 * Static Swing helpers for the client: sizing and bordering components (returned for chaining),
 * recursive enabling and mouse-click hooks. They also wire a panel's named actions into toolbars,
 * double-click edit and right-click menus. The action helpers look actions up by key in an
 * AbstractBGUPanel's action map, following the order of its getActionKeys. The confirmation
 * helpers return true only for a Yes answer.
 */
package ru.seltevo.common.client;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import ru.seltevo.bgbilling.client.BGClientBase;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.common.model.GuiTitlable;

/**
 * Вспомогательные методы Swing клиента.
 */
public class BGSwingUtilites
{
	public static JScrollPane wrapScrollPane( Component component, int width, int height )
	{
		JScrollPane result = new JScrollPane( component );
		// Only the preferred size is set, so a layout that honours it starts the pane at width by
		// height but may still stretch it.
		result.setPreferredSize( new Dimension( width, height ) );
		return result;
	}

	public static <T extends JComponent> T wrapEmptyBorder( T component )
	{
		component.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
		return component;
	}

	public static <T extends JComponent> T wrapBorder( T component, String title )
	{
		// The title is padded with a space on each side before it is drawn in the border.
		component.setBorder( new BGTitleBorder( " " + title + " " ) );
		return component;
	}

	public static <T extends JComponent> T setDimension( T component, int width, int height )
	{
		Dimension dimension = new Dimension( width, height );
		// Minimum and preferred sizes are both fixed, so GridBagLayout will not shrink the
		// component below this size; the maximum is left as it was.
		component.setMinimumSize( dimension );
		component.setPreferredSize( dimension );
		return component;
	}

	/**
	 * Включает/выключает компоненту со всеми вложенными.
	 */
	public static void setEnabled( Component component, boolean enabled )
	{
		component.setEnabled( enabled );
		// Every Swing component is a Container, so this walks the whole subtree, changing each
		// parent before its children.
		if( component instanceof Container )
		{
			for( Component child : ((Container)component).getComponents() )
			{
				setEnabled( child, enabled );
			}
		}
	}

	public static void handleMouseClicked( Component component, Consumer<MouseEvent> handler )
	{
		component.addMouseListener( new MouseAdapter()
		{
			@Override
			public void mouseClicked( MouseEvent e )
			{
				handler.accept( e );
			}
		} );
	}

	/**
	 * Двойной щелчок левой кнопкой.
	 */
	public static void handleLDMouseClicked( Component component, Consumer<MouseEvent> handler )
	{
		handleMouseClicked( component, e -> {
			// Requires exactly two clicks: the third click of a rapid triple click has count 3 and
			// is ignored.
			if( SwingUtilities.isLeftMouseButton( e ) && e.getClickCount() == 2 )
			{
				handler.accept( e );
			}
		} );
	}

	/**
	 * Двойной щелчок по строке таблицы выполняет действие "edit" панели.
	 */
	public static void handleEdit( JTable table, AbstractBGUPanel<?, ?> panel )
	{
		handleEdit( table, panel, "edit" );
	}

	/**
	 * То же для действия "prefix.edit".
	 */
	public static void handleEdit( String prefix, JTable table, AbstractBGUPanel<?, ?> panel )
	{
		// For example, prefix "ip" runs the action "ip.edit".
		handleEdit( table, panel, prefix + ".edit" );
	}

	public static void handleEdit( JTable table, AbstractBGUPanel<?, ?> panel, String action )
	{
		handleLDMouseClicked( table, e -> {
			// rowAtPoint is -1 for a double click below the last row or on an empty table, so edit
			// runs only with a row under the pointer.
			if( table.rowAtPoint( e.getPoint() ) > -1 )
			{
				panel.performAction( action );
			}
		} );
	}

	/**
	 * Кнопки действий панели с именами keys (без имён - всех действий панели в порядке создания).
	 */
	public static void buildToolBar( JToolBar toolBar, AbstractBGUPanel<?, ?> panel, String... keys )
	{
		// With no keys, every action key of the panel is used; a key with no action in the map is
		// skipped silently.
		List<String> list = keys.length > 0 ? Arrays.asList( keys ) : panel.getActionKeys();
		for( String key : list )
		{
			Action action = panel.getActionMap().get( key );
			if( action != null )
			{
				toolBar.add( action );
			}
		}
	}

	/**
	 * Меню по правой кнопке на таблице: действия панели, в которой лежит component,
	 * с именами, начинающимися на prefix.
	 */
	public static void buildPopupMenu( JTable table, Component component, String prefix )
	{
		table.addMouseListener( new MouseAdapter()
		{
			@Override
			public void mouseReleased( MouseEvent e )
			{
				// The panel is looked up at each click rather than when the listener is added, so
				// component may be placed into its panel later.
				AbstractBGUPanel<?, ?> panel = (AbstractBGUPanel<?, ?>)SwingUtilities.getAncestorOfClass( AbstractBGUPanel.class, component );
				if( e.isPopupTrigger() && panel != null )
				{
					JPopupMenu menu = new JPopupMenu();
					for( String key : panel.getActionKeys() )
					{
						// This is a plain string prefix match, so "ip" also matches "ipResource";
						// if nothing matches, an empty menu is still shown.
						if( key.startsWith( prefix ) )
						{
							menu.add( panel.getActionMap().get( key ) );
						}
					}
					menu.show( table, e.getX(), e.getY() );
				}
			}

			@Override
			public void mousePressed( MouseEvent e )
			{
				// The popup trigger comes on press on some platforms and on release on others, so
				// both events run the same check.
				mouseReleased( e );
			}
		} );
	}

	/**
	 * Вопрос "Да/Нет"; true - ответ "Да".
	 */
	public static boolean confirm( String message, String title )
	{
		return JOptionPane.showConfirmDialog( BGClientBase.getFrame(), message, title != null ? title : "Подтверждение",
			JOptionPane.YES_NO_OPTION ) == JOptionPane.YES_OPTION;
	}

	public static boolean confirmDelete( String what, Object item )
	{
		// GuiTitlable items show their GUI title; anything else shows String.valueOf, which gives
		// "null" for null.
		String title = item instanceof GuiTitlable ? ((GuiTitlable)item).getGuiTitle() : String.valueOf( item );
		return confirm( "Удалить " + what + " \"" + title + "\"?", "Удаление" );
	}
}
