package ru.seltevo.bgbilling.kernel.tariff.client.tree;

import java.awt.Component;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.kernel.tariff.client.ModuleTariffConfig;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;

/**
 * Узел дерева модуля (mtree_node) в редакторе: код id (0 - ещё не сохранён) в поддереве модуля mtree,
 * тип type, данные - строка. Наследник разбирает данные (loadData), показывает их (getView), правит на
 * панели getEditorPanel и собирает обратно (serializeData); узел с поддеревом переносится в XML
 * (serializeToXML, loadFromXML) - так редактор копирует узлы.
 */
public class DefaultTariffTreeNode
	extends TariffTreeNode
{
	protected int id;
	protected int mtree;
	protected String type;
	protected TariffTree tree;
	protected ModuleTariffConfig config;
	private String data;

	/**
	 * Встаёт под узел parent и создаёт дочерние узлы из элементов node (id, type, data) списка
	 * childsArray с ключом id.
	 */
	public void init( int id, int mtree, String type, TariffTree tree, ModuleTariffConfig config,
					  TariffTreeNode parent, Map<Integer, List<Element>> childsArray )
	{
		// All fields are set before the node is attached and before its children are built, so the
		// children receive this node's mtree, tree and config.
		this.id = id;
		this.mtree = mtree;
		this.type = type;
		this.tree = tree;
		this.config = config;
		if( parent != null )
		{
			parent.add( this );
		}
		// childsArray is keyed by parent id, so this node's own id selects its children. A node
		// built with Map.of() gets none.
		for( Element element : childsArray.getOrDefault( id, List.of() ) )
		{
			DefaultTariffTreeNode child = config.newNode( element.getAttribute( "type" ) );
			// The child's data is set before init attaches it under this node.
			child.setData( element.getAttribute( "data" ) );
			child.init( Utils.parseInt( element.getAttribute( "id" ), 0 ), mtree, element.getAttribute( "type" ), tree, config, this, childsArray );
		}
	}

	@Override
	public Component getView()
		throws Exception
	{
		return new JLabel( type );
	}

	/**
	 * @return панель правки данных узла или null - править нечего
	 */
	protected JPanel getEditorPanel()
		throws Exception
	{
		return null;
	}

	protected void loadData()
		throws Exception
	{}

	protected void serializeData()
	{}

	public String getData()
	{
		return data;
	}

	public void setData( String data )
	{
		this.data = data;
	}

	/**
	 * Сохраняет узел на сервере; новый узел получает код.
	 */
	protected void saveData()
		throws Exception
	{
		// Top-level nodes send the root's id 0 as parent. If the reply has no readable id, the
		// current id is kept.
		id = Utils.parseInt( TariffTree.request( new Request().setAction( "ModuleTreeNodeUpdate" ).setAttribute( "id", id ).setAttribute( "mtree", mtree )
			.setAttribute( "parent", ((DefaultTariffTreeNode)getParent()).id ).setAttribute( "type", type ).setAttribute( "data", data ) )
			.getDocumentElement().getAttribute( "id" ), id );
	}

	public void serializeToXML( Element paramElement )
		throws Exception
	{
		// The base class writes only the type.
		paramElement.setAttribute( "type", type );
	}

	/**
	 * Дочерние узлы - элементы node в paramElement.
	 */
	protected void serializeChildsToXML( Element paramElement )
		throws Exception
	{
		for( int i = 0; i < getChildCount(); i++ )
		{
			((DefaultTariffTreeNode)getChildAt( i )).serializeToXML( XMLUtils.createElement( paramElement, "node" ) );
		}
	}

	public void loadFromXML( Element paramElement )
		throws Exception
	{
		// The node is saved first so that it has its server id before its children are saved with
		// it as their parent.
		saveData();
		loadChildsFromXML( paramElement );
	}

	/**
	 * Новые дочерние узлы из элементов node в paramElement, каждый сохраняется на сервере.
	 */
	protected void loadChildsFromXML( Element paramElement )
		throws Exception
	{
		for( Element element : XMLUtils.selectElements( paramElement, "node" ) )
		{
			DefaultTariffTreeNode child = config.newNode( element.getAttribute( "type" ) );
			// Children start with id 0 so that each one is saved as a new node. Map.of() is used
			// because they come from the XML, not from the server's node list.
			child.init( 0, mtree, element.getAttribute( "type" ), tree, config, this, Map.of() );
			child.loadFromXML( element );
		}
	}
}
