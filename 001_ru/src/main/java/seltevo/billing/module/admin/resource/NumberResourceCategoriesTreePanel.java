/*
 * A panel with a tree of number resource categories loaded from the server, plus a right-click
 * menu to add, rename and delete categories. setData rebuilds the whole tree from the tree element
 * of the reply, expands it and restores the previous selection by category id. Each edit action
 * sends its request and, if the status is good, calls setData again. Category user objects hold
 * the id and title and display the title. The fixed root holds a plain string, so it never counts
 * as a selected category.
 */
package seltevo.billing.module.admin.resource;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.common.XMLUtils;

/**
 * Дерево категорий номерных ресурсов (действие NumberResourceCategoryTree); правой кнопкой -
 * добавление, переименование и удаление категорий.
 *
 * @param multiSelect выбор нескольких категорий
 */
public class NumberResourceCategoriesTreePanel
	extends BGPanel
{
	/**
	 * This placeholder model is replaced by the first successful setData.
	 */
	private final JTree tree = new JTree( new DefaultMutableTreeNode( "Категории" ) );

	public NumberResourceCategoriesTreePanel( boolean multiSelect )
	{
		super( new BorderLayout() );
		// Even in multi-select mode, getSelectedId and the edit actions read only the last
		// selected node.
		tree.getSelectionModel().setSelectionMode( multiSelect ? TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION : TreeSelectionModel.SINGLE_TREE_SELECTION );
		add( tree, BorderLayout.CENTER );

		JPopupMenu popup = new JPopupMenu();
		popup.add( new JMenuItem( "Добавить категорию" ) ).addActionListener( e -> updateCategory( false ) );
		popup.add( new JMenuItem( "Переименовать категорию" ) ).addActionListener( e -> updateCategory( true ) );
		popup.add( new JMenuItem( "Удалить категорию" ) ).addActionListener( e -> deleteCategory() );
		tree.addMouseListener( new MouseAdapter()
		{
			// Popup triggers differ by platform (some fire on press, others on release), so both
			// events are checked.
			@Override
			public void mousePressed( MouseEvent e )
			{
				showPopup( e );
			}

			@Override
			public void mouseReleased( MouseEvent e )
			{
				showPopup( e );
			}

			private void showPopup( MouseEvent e )
			{
				if( e.isPopupTrigger() )
				{
					popup.show( tree, e.getX(), e.getY() );
				}
			}
		} );
	}

	public JTree getTree()
	{
		return tree;
	}

	/**
	 * Код выбранной категории или null, если выбран корень или ничего.
	 */
	public String getSelectedId()
	{
		// This is null when nothing is selected. For the root, the user object is a String, so the
		// method returns null.
		Object node = tree.getLastSelectedPathComponent();
		if( node instanceof DefaultMutableTreeNode && ((DefaultMutableTreeNode)node).getUserObject() instanceof Category )
		{
			return ((Category)((DefaultMutableTreeNode)node).getUserObject()).id;
		}
		return null;
	}

	@Override
	public void setData()
	{
		// The selection is remembered before the model is replaced, because the new model drops
		// it.
		String selected = getSelectedId();
		Document doc = getDocument( new Request().setModule( module ).setModuleId( getModuleId() ).setAction( "NumberResourceCategoryTree" ) );
		// If the status is bad, the old tree stays as it is.
		if( !ClientUtils.checkStatus( doc ) )
		{
			return;
		}
		DefaultMutableTreeNode root = new DefaultMutableTreeNode( "Категории" );
		addNodes( root, XMLUtils.getElement( doc, "tree" ) );
		tree.setModel( new DefaultTreeModel( root ) );
		// getRowCount grows as rows expand, so the loop also reaches rows revealed by earlier
		// expansions and leaves the full tree open.
		for( int i = 0; i < tree.getRowCount(); i++ )
		{
			tree.expandRow( i );
		}
		for( int i = 0; i < tree.getRowCount(); i++ )
		{
			Object node = ((DefaultMutableTreeNode)tree.getPathForRow( i ).getLastPathComponent()).getUserObject();
			// A null selected id never matches. If several nodes share the id, the last one wins,
			// because setSelectionRow replaces the selection.
			if( node instanceof Category && ((Category)node).id.equals( selected ) )
			{
				tree.setSelectionRow( i );
			}
		}
	}

	private void addNodes( DefaultMutableTreeNode parent, Element element )
	{
		if( element == null )
		{
			return;
		}
		// Only direct node children become tree nodes. Recursion then descends into each one, so
		// the tree follows the XML nesting.
		for( Node child = element.getFirstChild(); child != null; child = child.getNextSibling() )
		{
			if( child instanceof Element && "node".equals( child.getNodeName() ) )
			{
				Element node = (Element)child;
				DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode( new Category( node.getAttribute( "id" ), node.getAttribute( "title" ) ) );
				parent.add( treeNode );
				addNodes( treeNode, node );
			}
		}
	}

	private void updateCategory( boolean rename )
	{
		String id = getSelectedId();
		// Adding needs no selection. With nothing or only the root selected, the new category goes
		// to the top level.
		if( rename && id == null )
		{
			ClientUtils.showErrorMessageDialog( "Выберите категорию!" );
			return;
		}
		String title = JOptionPane.showInputDialog( this, "Название категории:" );
		// null means the input dialog was cancelled. An empty title is still sent.
		if( title == null )
		{
			return;
		}
		// Renaming category 12 sends id 12 and parent_id 0. Adding under category 12 sends id 0
		// and parent_id 12. Adding with nothing selected sends id 0 and parent_id 0.
		Request request = new Request().setModule( module ).setModuleId( getModuleId() ).setAction( "NumberResourceCategoryUpdate" )
			.setAttribute( "id", rename ? id : "0" ).setAttribute( "parent_id", !rename && id != null ? id : "0" ).setAttribute( "title", title );
		if( ClientUtils.checkStatus( getDocument( request ) ) )
		{
			setData();
		}
	}

	private void deleteCategory()
	{
		String id = getSelectedId();
		if( id == null )
		{
			ClientUtils.showErrorMessageDialog( "Выберите категорию!" );
			return;
		}
		// The && short-circuits, so the delete request is sent only after the user answers Yes.
		if( JOptionPane.showConfirmDialog( this, "Удалить категорию?", "Удаление", JOptionPane.YES_NO_OPTION ) == JOptionPane.YES_OPTION
			&& ClientUtils.checkStatus( getDocument( new Request().setModule( module ).setModuleId( getModuleId() ).setAction( "NumberResourceCategoryDelete" ).setAttribute( "id", id ) ) ) )
		{
			setData();
		}
	}

	/**
	 * toString returns the title, which JTree shows as the node text.
	 */
	private static class Category
	{
		final String id, title;

		Category( String id, String title )
		{
			this.id = id;
			this.title = title;
		}

		@Override
		public String toString()
		{
			return title;
		}
	}
}
