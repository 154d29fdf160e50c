/*
 * Lays out one row of buttons from Button descriptors, where the GLUE descriptor becomes a
 * stretchable gap. Each real button takes its title and action command from its descriptor and is
 * kept in a list. That lets addActionListener attach one listener to all of them, and the listener
 * tells them apart by getActionCommand.
 */
package ru.seltevo.common.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Строка кнопок; кнопка сообщает слушателям свою команду ("ok", "cancel" ...),
 * {@link #GLUE} - растягиваемый промежуток.
 */
public class BGButtonPanel
	extends JPanel
{
	/**
	 * Кнопка панели: команда и надпись.
	 */
	public static class Button
	{
		private final String actionCommand;
		private final String title;

		Button( String actionCommand, String title )
		{
			this.actionCommand = actionCommand;
			this.title = title;
		}

		public String getActionCommand()
		{
			return actionCommand;
		}
	}

	/**
	 * The constructor compares descriptors with this one by identity, and its null command and
	 * title are never put on a button.
	 */
	public static final Button GLUE = new Button( null, null );
	public static final Button OK = new Button( "ok", "OK" );
	public static final Button CANCEL = new Button( "cancel", "Отмена" );
	public static final Button CLOSE = new Button( "close", "Закрыть" );
	public static final Button HELP = new Button( "help", "Помощь" );
	public static final Button DO_M = new Button( "do", "Выполнить" );

	private final List<JButton> buttons = new ArrayList<>();

	public BGButtonPanel( Button... items )
	{
		super( new GridBagLayout() );
		for( Button item : items )
		{
			// Glue has horizontal weight 1 and horizontal fill, so it takes all spare width: GLUE,
			// OK, CANCEL pushes both buttons to the right edge.
			if( item == GLUE )
			{
				add( Box.createGlue(), new GridBagConstraints( GridBagConstraints.RELATIVE, 0, 1, 1, 1.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
			}
			else
			{
				JButton button = new JButton( item.title );
				button.setActionCommand( item.actionCommand );
				buttons.add( button );
				// Buttons have zero weight and a 5-pixel left inset. RELATIVE gridx places each
				// cell right after the previous one in row 0.
				add( button, new GridBagConstraints( GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 5, 0, 0 ), 0, 0 ) );
			}
		}
	}

	/**
	 * Only buttons built by the constructor get the listener, and adding the same listener twice
	 * makes it fire twice per click.
	 */
	public void addActionListener( ActionListener listener )
	{
		for( JButton button : buttons )
		{
			button.addActionListener( listener );
		}
	}
}
