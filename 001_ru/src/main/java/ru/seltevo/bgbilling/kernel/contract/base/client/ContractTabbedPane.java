package ru.seltevo.bgbilling.kernel.contract.base.client;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import ru.seltevo.bgbilling.client.common.BGTabPanel;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractIdTitleComment;

/**
 * Закладки главного окна ({@link BGTabPanel}); закладка с кодом, который уже открыт,
 * не открывается второй раз, а выбирается. Закладки договоров имеют код contract_&lt;id договора&gt;.
 */
public class ContractTabbedPane
	extends JTabbedPane
{
	private static final String CONTRACT_PREFIX = "contract_";
	/**
	 * Loaded by name. It must stay equal to ContractEditor's full class name, with a static
	 * open(int) returning a BGTabPanel.
	 */
	private static final String CONTRACT_EDITOR = "ru.seltevo.bgbilling.kernel.contract.base.client.ContractEditor";

	/**
	 * Закладка закрывается из меню по правой кнопке на её заголовке.
	 */
	public ContractTabbedPane()
	{
		addMouseListener( new MouseAdapter()
		{
			@Override
			public void mousePressed( MouseEvent e )
			{
				int index = indexAtLocation( e.getX(), e.getY() );
				if( SwingUtilities.isRightMouseButton( e ) && index > -1 )
				{
					Component tab = getComponentAt( index );
					JPopupMenu menu = new JPopupMenu();
					JMenuItem close = new JMenuItem( "Закрыть" );
					// tab is captured when the menu is shown, so the item removes that component
					// even if tab indexes shift before the click.
					close.addActionListener( a -> remove( tab ) );
					menu.add( close );
					menu.show( ContractTabbedPane.this, e.getX(), e.getY() );
				}
			}
		} );
	}

	/**
	 * Открывает закладку (или выбирает уже открытую с тем же кодом).
	 */
	public void openTab( BGTabPanel tab )
	{
		if( !selectTab( tab.getTabId() ) )
		{
			addTab( tab.getTabTitle(), tab );
			setSelectedIndex( getTabCount() - 1 );
		}
	}

	/**
	 * Выбирает закладку с кодом tabId; false - такой закладки нет.
	 */
	public boolean selectTab( String tabId )
	{
		for( int i = 0; i < getTabCount(); i++ )
		{
			if( getComponentAt( i ) instanceof BGTabPanel && tabId.equals( ((BGTabPanel)getComponentAt( i )).getTabId() ) )
			{
				setSelectedIndex( i );
				return true;
			}
		}
		return false;
	}

	/**
	 * Закладка договора contractId. Редактор договора (ContractEditor.open) загружается по имени,
	 * как экраны меню, чтобы главное окно собиралось и без экранов договора.
	 */
	public void addContractEditorTab( int contractId )
	{
		// Checked first, so no server call is made for a contract that already has a tab.
		if( !selectTab( CONTRACT_PREFIX + contractId ) )
		{
			try
			{
				openTab( (BGTabPanel)Class.forName( CONTRACT_EDITOR ).getMethod( "open", int.class ).invoke( null, contractId ) );
			}
			catch( Exception ex )
			{
				// Reflection wraps an exception thrown inside open in InvocationTargetException,
				// so its cause is shown instead.
				ClientUtils.showErrorMessageDialog( ex.getCause() != null ? ex.getCause() : ex );
			}
		}
	}

	public List<JPanel> getTabList()
	{
		List<JPanel> result = new ArrayList<>();
		for( int i = 0; i < getTabCount(); i++ )
		{
			// Every tab component must be a JPanel; anything else throws ClassCastException.
			result.add( (JPanel)getComponentAt( i ) );
		}
		return result;
	}

	public void setTabList( List<JPanel> list )
	{
		// All tabs are replaced, and null leaves the pane empty. Each panel must be a BGTabPanel.
		// Duplicate tab ids in the list are not checked.
		removeAll();
		if( list != null )
		{
			for( JPanel panel : list )
			{
				addTab( ((BGTabPanel)panel).getTabTitle(), panel );
			}
		}
	}

	/**
	 * Договоры открытых закладок.
	 */
	public List<ContractIdTitleComment> getContracts()
	{
		List<ContractIdTitleComment> result = new ArrayList<>();
		for( int i = 0; i < getTabCount(); i++ )
		{
			if( getComponentAt( i ) instanceof BGTabPanel )
			{
				BGTabPanel tab = (BGTabPanel)getComponentAt( i );
				if( tab.getTabId().startsWith( CONTRACT_PREFIX ) )
				{
					// The id is parsed from the tab id suffix, and a non-numeric suffix throws
					// NumberFormatException. Only id and title are set.
					ContractIdTitleComment contract = new ContractIdTitleComment()
						.setId( Integer.parseInt( tab.getTabId().substring( CONTRACT_PREFIX.length() ) ) )
						.setTitle( tab.getTabTitle() );
					result.add( contract );
				}
			}
		}
		return result;
	}
}
