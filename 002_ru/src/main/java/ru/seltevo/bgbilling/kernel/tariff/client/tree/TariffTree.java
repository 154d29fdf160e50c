/*
 * Swing panel for editing a tariff plan's module tree. Choosing a module and a plan loads the tree
 * from the tariff/ModuleTree response. Add, edit, copy and delete each send one or more requests
 * and then update the local tree model. Node objects are created by ModuleTariffConfig from type
 * names in the response and keep a reference back to this panel. treeId and mtree come from the
 * last load; mtree 0 means the plan has no subtree for the module yet, and addNode creates one
 * before adding.
 */
package ru.seltevo.bgbilling.kernel.tariff.client.tree;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.kernel.tariff.client.ModuleTariffConfig;
import ru.seltevo.bgbilling.kernel.tariff.common.service.TariffService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.BGUComboBox;
import ru.seltevo.common.model.IdTitle;
import seltevo.billing.module.admin.TransferManager;

/**
 * Редактор дерева модуля тарифного плана: модуль и план выбираются вверху, узлы добавляются,
 * правятся, копируются с поддеревом и удаляются на сервере (действия tariff/ModuleTree*) кнопками
 * панели инструментов главного окна. Поддерево
 * модуля у плана без него создаётся с первым узлом.
 */
public class TariffTree
	extends BGPanel
{
	private final BGUComboBox<IdTitle> modules = new BGUComboBox<>();
	private final BGUComboBox<IdTitle> plans = new BGUComboBox<>();
	final DefaultTreeModel model = new DefaultTreeModel( null );
	private final JTree jTree = new JTree( model );
	private ModuleTariffConfig config;
	private int treeId;
	private int mtree;

	public TariffTree()
	{
		super( new BorderLayout() );
		JPanel top = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
		top.add( new JLabel( "Модуль:" ) );
		top.add( modules );
		top.add( new JLabel( "Тарифный план:" ) );
		top.add( plans );
		add( top, BorderLayout.NORTH );
		add( new JScrollPane( jTree ), BorderLayout.CENTER );

		// The root is a placeholder node with id 0 and an empty type, so only its children are
		// shown.
		jTree.setRootVisible( false );
		jTree.setShowsRootHandles( true );
		jTree.setCellRenderer( ( t, value, selected, expanded, leaf, row, focus ) -> {
			JComponent view;
			try
			{
				view = (JComponent)((TariffTreeNode)value).getView();
			}
			catch( Exception ex )
			{
				view = new JLabel( ex.getMessage() );
			}
			// Only the selected cell is opaque, so the selection colour shows only there; a view
			// that fails to build is shown as its error text.
			view.setOpaque( selected );
			view.setBackground( UIManager.getColor( "Tree.selectionBackground" ) );
			return view;
		} );
		// Changing either list reloads the tree; loadTree does nothing until both lists have a
		// selection.
		modules.addActionListener( e -> tryCall( this::loadTree ) );
		plans.addActionListener( e -> tryCall( this::loadTree ) );
	}

	/**
	 * Ответ действия tariff/&lt;action&gt;; ответ с ошибкой - исключение с её текстом.
	 */
	static Document request( Request request )
		throws BGException
	{
		Document doc = TransferManager.getDocument( request.setModule( "tariff" ) );
		// A missing response and any status other than "ok" both become a BGException, so code
		// after this call only sees successful documents.
		if( doc == null || !"ok".equals( doc.getDocumentElement().getAttribute( "status" ) ) )
		{
			throw new BGException( doc != null ? doc.getDocumentElement().getTextContent() : "Нет ответа сервера" );
		}
		return doc;
	}

	@Override
	public void setData()
		throws Exception
	{
		TariffService service = getWebService( TariffService.class );
		modules.setData( service.tariffModulesList() );
		plans.setData( service.tariffPlanTitles() );
	}

	/**
	 * Загружает дерево модуля выбранного плана.
	 */
	void loadTree()
		throws Exception
	{
		if( modules.getSelectedItem() == null || plans.getSelectedItem() == null )
		{
			return;
		}
		Document doc = request( new Request().setAction( "ModuleTree" ).setModuleId( modules.getSelectedItem().getId() )
			.setAttribute( "tpid", plans.getSelectedItem().getId() ) );
		Element tree = XMLUtils.selectElement( doc, "//tree" );
		treeId = Utils.parseInt( tree.getAttribute( "id" ), 0 );
		mtree = Utils.parseInt( tree.getAttribute( "mtree" ), 0 );
		config = new ModuleTariffConfig( XMLUtils.selectElements( doc, "//tariff/type" ) );
		Map<Integer, List<Element>> childsArray = new HashMap<>();
		// Node elements are grouped by parent id, and a missing parent counts as 0. For nodes 5
		// (parent 0) and 7 (parent 5) the map is {0=[5], 5=[7]}: root.init(0) builds node 5, whose
		// init(5) builds node 7.
		for( Element node : XMLUtils.selectElements( tree, "node" ) )
		{
			childsArray.computeIfAbsent( Utils.parseInt( node.getAttribute( "parent" ), 0 ), k -> new ArrayList<>() ).add( node );
		}
		DefaultTariffTreeNode root = new DefaultTariffTreeNode();
		root.init( 0, mtree, "", this, config, null, childsArray );
		model.setRoot( root );
	}

	/**
	 * @return выбранный узел или null
	 */
	private DefaultTariffTreeNode selected()
	{
		TreePath path = jTree.getSelectionPath();
		return path != null ? (DefaultTariffTreeNode)path.getLastPathComponent() : null;
	}

	/**
	 * Новый узел выбранного типа под выбранным узлом (без выбора - в корне).
	 */
	@Override
	public void newItem()
	{
		Object title = JOptionPane.showInputDialog( this, "Тип узла:", "Новый узел", JOptionPane.PLAIN_MESSAGE, null,
			config.getTypes().keySet().toArray(), null );
		if( title != null )
		{
			tryCall( () -> {
				// The chosen title is mapped to its node type; addNode selects the new node, so
				// editItem opens it at once.
				addNode( config.getTypes().get( title ) );
				editItem();
			} );
		}
	}

	void addNode( String type )
		throws Exception
	{
		if( mtree == 0 )
		{
			// The subtree is created on the server, and loadTree then reloads so that mtree holds
			// its new id before the node is saved.
			getWebService( TariffService.class ).tariffPlanMtreeCreate( modules.getSelectedItem().getId(), treeId, 0 );
			loadTree();
		}
		DefaultTariffTreeNode parent = selected() != null ? selected() : (DefaultTariffTreeNode)model.getRoot();
		DefaultTariffTreeNode node = config.newNode( type );
		// Map.of() gives the new node no children; saveData then sends it with id 0 and stores the
		// id the server returns.
		node.init( 0, mtree, type, this, config, parent, Map.of() );
		node.saveData();
		model.nodeStructureChanged( parent );
		jTree.setSelectionPath( new TreePath( node.getPath() ) );
	}

	/**
	 * Данные выбранного узла в диалоге его панели правки; "OK" сохраняет их.
	 */
	@Override
	public void editItem()
	{
		DefaultTariffTreeNode node = selected();
		if( node != null )
		{
			tryCall( () -> {
				// loadData parses the stored data before the panel is built, and serializeData
				// writes the edits back before saveData sends them; cancelling or a null panel
				// saves nothing.
				node.loadData();
				JPanel panel = node.getEditorPanel();
				if( panel != null && JOptionPane.showConfirmDialog( this, panel, "Узел дерева тарифа", JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.PLAIN_MESSAGE ) == JOptionPane.OK_OPTION )
				{
					node.serializeData();
					node.saveData();
					model.nodeChanged( node );
				}
			} );
		}
	}

	/**
	 * Копия выбранного узла с поддеревом рядом с ним.
	 */
	@Override
	public void copyItem()
	{
		DefaultTariffTreeNode node = selected();
		if( node != null )
		{
			tryCall( () -> {
				Element copy = XMLUtils.newDocument().createElement( "copy" );
				// The node is written under a throwaway copy element, and its parent then
				// recreates it from that XML, each new node saved on the server with a fresh id.
				node.serializeToXML( XMLUtils.createElement( copy, "node" ) );
				((DefaultTariffTreeNode)node.getParent()).loadChildsFromXML( copy );
				model.nodeStructureChanged( node.getParent() );
			} );
		}
	}

	@Override
	public void deleteItem()
	{
		DefaultTariffTreeNode node = selected();
		if( node != null && ClientUtils.confirmDelete( "узел с поддеревом", false ) )
		{
			tryCall( () -> {
				// request throws on a failed deletion, so the node is removed from the model only
				// after the server confirms.
				request( new Request().setAction( "ModuleTreeNodeDelete" ).setAttribute( "id", node.id ) );
				model.removeNodeFromParent( node );
			} );
		}
	}
}
