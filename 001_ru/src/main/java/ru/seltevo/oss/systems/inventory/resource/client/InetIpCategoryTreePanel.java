/*
 * Tree of IP categories, loaded from ResourceService on refresh and shown by GUI title under a
 * fixed root label. The panel keeps the selected category's id in selectedId, which the inner
 * model shares, so refresh and setSelectedRow can select it again once the nodes exist. Selection
 * changes, and double clicks on a category when editable, reach the listener as ActionEvents. The
 * popup menu offers the new, edit and delete actions of the enclosing AbstractBGUPanel.
 */
package ru.seltevo.oss.systems.inventory.resource.client;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.common.client.AbstractBGUPanel;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.oss.systems.inventory.resource.common.bean.IpCategory;
import ru.seltevo.oss.systems.inventory.resource.common.service.ResourceService;

/**
 * Дерево категорий IP-ресурсов модуля контекста (действие refresh загружает его заново). Слушатель
 * получает команду "ip.category.selected" при выборе категории и, если дерево редактируемое,
 * "ip.category.edit" при двойном щелчке по категории; правой кнопкой - действия new, edit, delete
 * панели, в которой лежит дерево.
 */
public class InetIpCategoryTreePanel
	extends BGUPanel
{
	private final ActionListener listener;
	private final boolean editable;
	/**
	 * Created before the tree, which uses it as its model.
	 */
	private final IpCategoryTreeModel treeModel = new IpCategoryTreeModel();
	private final JTree tree = new JTree( treeModel )
	{
		@Override
		public String convertValueToText( Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus )
		{
			Object category = ((DefaultMutableTreeNode)value).getUserObject();
			// The root holds a plain string and is shown through String.valueOf.
			return category instanceof IpCategory ? ((IpCategory)category).getGuiTitle() : String.valueOf( category );
		}
	};
	/** Код выбранной категории: выбирается снова после загрузки дерева. */
	private int selectedId;

	public InetIpCategoryTreePanel( ActionListener listener, boolean editable, ClientContext context )
	{
		super( new BorderLayout(), context );
		this.listener = listener;
		this.editable = editable;
	}

	@Override
	protected void initActions()
	{
		new BGActionRefresh( e -> {
			// Taken before the rebuild so that the category selected before the refresh is the one
			// selected after it.
			int id = selectedId;
			DefaultMutableTreeNode root = new DefaultMutableTreeNode( "Категории" );
			// The top category returned by the server is not added itself; only its children and
			// their descendants become nodes.
			addNodes( root, getContext().getPort( ResourceService.class ).ipCategoryTree() );
			treeModel.setRoot( root );
			// getRowCount grows as rows expand, so the loop also reaches and expands nested rows,
			// leaving the whole tree open.
			for( int i = 0; i < tree.getRowCount(); i++ )
			{
				tree.expandRow( i );
			}
			treeModel.setSelectedRow( id );
		} );
	}

	@Override
	protected void jbInit()
	{
		tree.addTreeSelectionListener( e -> {
			IpCategory category = getSelectedCategory();
			// A root or empty selection stores 0.
			selectedId = category != null ? category.getId() : 0;
			// Fires on every selection change, including a cleared selection.
			listener.actionPerformed( new ActionEvent( this, ActionEvent.ACTION_PERFORMED, "ip.category.selected" ) );
		} );
		BGSwingUtilites.handleLDMouseClicked( tree, e -> {
			// A double click on the root or on empty space sends no edit command.
			if( editable && getSelectedCategory() != null )
			{
				listener.actionPerformed( new ActionEvent( this, ActionEvent.ACTION_PERFORMED, "ip.category.edit" ) );
			}
		} );
		// The enclosing panel must exist, with new, edit and delete in its action map, when jbInit
		// runs.
		AbstractBGUPanel<?, ?> panel = (AbstractBGUPanel<?, ?>)SwingUtilities.getAncestorOfClass( AbstractBGUPanel.class, this );
		JPopupMenu menu = new JPopupMenu();
		for( String key : new String[] { "new", "edit", "delete" } )
		{
			menu.add( panel.getActionMap().get( key ) );
		}
		tree.setComponentPopupMenu( menu );
		add( new JScrollPane( tree ), BorderLayout.CENTER );
	}

	private void addNodes( DefaultMutableTreeNode parent, IpCategory category )
	{
		// Null children means the category is a leaf.
		if( category.getChildren() != null )
		{
			for( IpCategory child : category.getChildren() )
			{
				DefaultMutableTreeNode node = new DefaultMutableTreeNode( child );
				parent.add( node );
				addNodes( node, child );
			}
		}
	}

	/**
	 * Выбранная категория или null (выбран корень или ничего).
	 */
	public IpCategory getSelectedCategory()
	{
		Object node = tree.getLastSelectedPathComponent();
		// The root node is excluded because its user object is a string, not an IpCategory.
		return node != null && ((DefaultMutableTreeNode)node).getUserObject() instanceof IpCategory
			? (IpCategory)((DefaultMutableTreeNode)node).getUserObject() : null;
	}

	public IpCategoryTreeModel getTreeModel()
	{
		return treeModel;
	}

	public class IpCategoryTreeModel
		extends DefaultTreeModel
	{
		public IpCategoryTreeModel()
		{
			super( new DefaultMutableTreeNode( "Категории" ) );
		}

		/**
		 * Выбирает категорию с кодом id; если её ещё нет в дереве - после его загрузки.
		 */
		public void setSelectedRow( int id )
		{
			// Stored even when no node matches, so the next refresh selects the category once it
			// is loaded.
			selectedId = id;
			// Visits every node depth-first and each match sets the selection, so with duplicate
			// ids the last one visited wins.
			for( Enumeration<?> e = ((DefaultMutableTreeNode)getRoot()).depthFirstEnumeration(); e.hasMoreElements(); )
			{
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.nextElement();
				if( node.getUserObject() instanceof IpCategory && ((IpCategory)node.getUserObject()).getId() == id )
				{
					TreePath path = new TreePath( node.getPath() );
					tree.setSelectionPath( path );
					tree.scrollPathToVisible( path );
				}
			}
		}
	}
}
