/*
 * Shows a one-level tree with the top contract of the hierarchy at the root and its subcontracts
 * beneath it. setData rebuilds the whole tree from ContractService each time it runs and replaces
 * the model's root. Double-clicking the node of another contract opens that contract's tab in the
 * main window through the frame's tabbed pane.
 */
package ru.seltevo.bgbilling.kernel.contract.hierarchy.client;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import ru.seltevo.bgbilling.client.BGClientBase;
import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService;

/**
 * Иерархия договора: супердоговор и его субдоговоры (договор без супердоговора - со своими
 * субдоговорами). Двойной щелчок открывает договор в закладке.
 */
public class HierarchyPanel
	extends BGPanel
{
	private final DefaultTreeModel model = new DefaultTreeModel( new DefaultMutableTreeNode() );
	private final JTree tree = new JTree( model );

	public HierarchyPanel()
	{
		setLayout( new BorderLayout() );
		add( new JScrollPane( tree ), BorderLayout.CENTER );
		tree.addMouseListener( new MouseAdapter()
		{
			@Override
			public void mouseClicked( MouseEvent e )
			{
				TreePath path = tree.getPathForLocation( e.getX(), e.getY() );
				// Only Item nodes react, so the text root shown for a missing contract ignores
				// clicks, and the contract this panel already shows is not reopened.
				if( e.getClickCount() == 2 && path != null
					&& ((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject() instanceof Item item && item.contract.getId() != getContractId() )
				{
					BGClientBase.getFrame().getTabbedPane().addContractEditorTab( item.contract.getId() );
				}
			}
		} );
	}

	/**
	 * Узел дерева: договор и его роль в иерархии.
	 */
	private static class Item
	{
		final Contract contract;

		Item( Contract contract )
		{
			this.contract = contract;
		}

		@Override
		public String toString()
		{
			// JTree shows this text as the node label; isSuper is checked first, so a super
			// contract is labelled as such before any subcontract role is tried.
			String role = contract.isSuper() ? "супердоговор" : contract.isDependSub() ? "зависимый субдоговор"
				: contract.isIndependSub() ? "независимый субдоговор" : "договор";
			return contract.getTitle() + " [" + contract.getComment() + "] - " + role;
		}
	}

	@Override
	public void setData()
	{
		try
		{
			ContractService service = getWebService( ContractService.class );
			Contract contract = service.contractGet( getContractId() );
			DefaultMutableTreeNode root = new DefaultMutableTreeNode( "Договор не найден" );
			if( contract != null )
			{
				// For a subcontract the root is its super contract; if that contract cannot be
				// loaded, the contract itself becomes the root.
				Contract top = contract.isSub() ? service.contractGet( contract.getSuperContractId() ) : contract;
				root = new DefaultMutableTreeNode( new Item( top != null ? top : contract ) );
				for( Contract sub : service.contractSubList( (top != null ? top : contract).getId(), -1, false, null ) )
				{
					root.add( new DefaultMutableTreeNode( new Item( sub ) ) );
				}
			}
			model.setRoot( root );
			// getRowCount grows as rows expand, so the loop also reaches the rows opened by
			// earlier iterations.
			for( int i = 0; i < tree.getRowCount(); i++ )
			{
				tree.expandRow( i );
			}
		}
		catch( Exception ex )
		{
			ClientUtils.showErrorMessageDialog( ex );
		}
	}
}
