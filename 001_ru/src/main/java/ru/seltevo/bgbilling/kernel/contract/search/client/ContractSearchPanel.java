package ru.seltevo.bgbilling.kernel.contract.search.client;

import java.awt.FlowLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import ru.seltevo.bgbilling.client.common.BGClientSearchResultPopup;
import ru.seltevo.bgbilling.client.common.BGPanel;

/**
 * Поиск договоров по номеру: найденные договоры показываются списком под строкой поиска, выбранный
 * открывается в закладке договора. Стрелки выбирают договор в списке, Enter открывает выбранный.
 */
public class ContractSearchPanel
	extends BGPanel
{
	/**
	 * Arrow keys pressed here are forwarded to the popup, so the list can be browsed without
	 * moving focus out of this field.
	 */
	private final JTextField text = new JTextField( 30 );
	private BGClientSearchResultPopup popup;
	private String lastText;

	public ContractSearchPanel()
	{
		setLayout( new FlowLayout( FlowLayout.LEFT ) );
		JButton find = new JButton( "Найти" );
		add( new JLabel( "Номер договора:" ) );
		add( text );
		add( find );
		find.addActionListener( e -> search() );
		text.addActionListener( e -> search() );
		text.addKeyListener( new KeyAdapter()
		{
			@Override
			public void keyPressed( KeyEvent e )
			{
				if( popup != null && popup.isVisible() && (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN) )
				{
					popup.dispatchEvent( e );
				}
			}
		} );
	}

	/**
	 * Повторный Enter по той же фразе открывает выбранный в списке договор.
	 */
	private void search()
	{
		// The popup is created on the first search and then reused, so the list and its selection
		// stay the same between searches.
		if( popup == null )
		{
			popup = new BGClientSearchResultPopup( getContext() );
		}
		// Only a second search with the same trimmed text, while the list is still shown, opens
		// the selected contract; other text starts a new search.
		if( popup.isVisible() && text.getText().trim().equals( lastText ) )
		{
			popup.openSelectedPanel();
			return;
		}
		lastText = text.getText().trim();
		popup.doSearch( lastText );
		// Shown just below the field, at its left edge.
		popup.show( text, 0, text.getHeight() );
		// Focus goes back to the field so the arrow keys and Enter still reach it and its key
		// listener.
		text.requestFocusInWindow();
	}
}
