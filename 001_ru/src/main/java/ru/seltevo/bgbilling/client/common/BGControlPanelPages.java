/*
 * Keeps the current page number and page count in fields, shows them as "index / count" between
 * the navigation buttons, and notifies registered handlers with command "page" after the page or
 * the page size changes. The page size comes from a combo of fixed sizes, defaults to 50, and can
 * be stored in and restored from the user config under key + ".pageSize".
 */
package ru.seltevo.bgbilling.client.common;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import ru.seltevo.bgbilling.client.util.ClientSetup;
import ru.seltevo.common.model.Page;

/**
 * Листание страниц: номер страницы, число страниц, размер страницы.
 * Смена страницы или размера сообщается обработчикам.
 */
public class BGControlPanelPages
	extends JPanel
{
	private static final Integer[] SIZES = { 25, 50, 100, 200, 500 };

	private final List<ActionListener> handlers = new ArrayList<>();
	private final JLabel label = new JLabel();
	private final JComboBox<Integer> pageSize = new JComboBox<>( SIZES );
	private int pageIndex = 1;
	private int pageCount = 1;
	private String key;

	public BGControlPanelPages()
	{
		super( new FlowLayout( FlowLayout.RIGHT, 2, 0 ) );
		// No handler runs for this default because the combo listener is added only below.
		pageSize.setSelectedItem( 50 );
		// Each button gets a supplier of its target page, evaluated at click time so it sees the
		// current pageIndex and pageCount.
		add( button( "<<", () -> 1 ) );
		add( button( "<", () -> pageIndex - 1 ) );
		add( label );
		add( button( ">", () -> pageIndex + 1 ) );
		add( button( ">>", () -> pageCount ) );
		add( pageSize );
		pageSize.addActionListener( e -> {
			if( key != null && ClientSetup.getInstance() != null )
			{
				ClientSetup.getInstance().getUserConfig().set( key + ".pageSize", String.valueOf( getPageSize() ) );
			}
			pageIndex = 1;
			fire();
		} );
		updateLabel();
	}

	private JButton button( String title, java.util.function.IntSupplier index )
	{
		JButton result = new JButton( title );
		result.addActionListener( e -> {
			// The target is clamped to 1..pageCount: with 3 pages, ">" on page 3 gives 4, clamped
			// to 3, equal to the current page, so nothing fires.
			int newIndex = Math.max( 1, Math.min( index.getAsInt(), pageCount ) );
			if( newIndex != pageIndex )
			{
				pageIndex = newIndex;
				updateLabel();
				fire();
			}
		} );
		return result;
	}

	private void fire()
	{
		ActionEvent event = new ActionEvent( this, ActionEvent.ACTION_PERFORMED, "page" );
		// Iterating a copy lets a handler register another handler during notification without a
		// ConcurrentModificationException.
		for( ActionListener handler : new ArrayList<>( handlers ) )
		{
			handler.actionPerformed( event );
		}
	}

	private void updateLabel()
	{
		label.setText( " " + pageIndex + " / " + pageCount + " " );
	}

	public void addToHandler( ActionListener handler )
	{
		handlers.add( handler );
	}

	/**
	 * Ключ, под которым в настройках пользователя хранится размер страницы.
	 */
	public void setKey( String key )
	{
		this.key = key;
		if( ClientSetup.getInstance() != null )
		{
			// A stored 0 or a missing value keeps the current size; when the selection does
			// change, the combo listener runs, writes the size back, resets to page 1 and notifies
			// handlers.
			int size = ClientSetup.getInstance().getUserConfig().getInt( key + ".pageSize", 0 );
			if( size > 0 )
			{
				pageSize.setSelectedItem( size );
			}
		}
	}

	/**
	 * Возврат на первую страницу.
	 */
	public void init()
	{
		setPageIndex( 1 );
	}

	public int getPageIndex()
	{
		return pageIndex;
	}

	public void setPageIndex( int pageIndex )
	{
		this.pageIndex = pageIndex;
		updateLabel();
	}

	public int getPageSize()
	{
		return (Integer)pageSize.getSelectedItem();
	}

	public void setPageCount( int pageCount )
	{
		// A count below 1, such as 0 for an empty result, is shown as 1 page.
		this.pageCount = Math.max( 1, pageCount );
		updateLabel();
	}

	public Page getPage()
	{
		return new Page( pageIndex, getPageSize() );
	}

	public void setPage( Page page )
	{
		if( page != null )
		{
			// Updates fields and the label only; no handler is notified, and the index is not
			// clamped to the new count.
			pageIndex = Math.max( 1, page.getPageIndex() );
			setPageCount( page.getPageCount() );
		}
	}
}
