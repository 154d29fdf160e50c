/*
 * Builds the category tree in two passes over categoryList. The first pass creates one node per
 * category, keyed by its id. The second pass attaches each node to its parent's node, or to the
 * tree root.
 */
package seltevo.billing.server.admin.action;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.kernel.resource.server.bean.NumberResourceDao;
import seltevo.billing.server.admin.action.base.ActionBase;

/**
 * Дерево категорий номерных ресурсов: tree/node (id, title) с вложенными node.
 */
public class ActionNumberResourceCategoryTree
	extends ActionBase
{
	@Override
	public void doAction()
		throws Exception
	{
		List<String[]> categories = new NumberResourceDao( con ).categoryList();
		Map<String, Element> nodes = new HashMap<>();
		for( String[] category : categories )
		{
			Element node = createElement( null, "node" );
			node.setAttribute( "id", category[0] );
			node.setAttribute( "title", category[2] );
			nodes.put( category[0], node );
		}
		Element tree = createElement( rootNode, "tree" );
		for( String[] category : categories )
		{
			// Entries are read as [id, parent id, title]. A parent id that is not among the ids
			// puts the node at the top level. Because all nodes exist before any is attached, the
			// order of the list does not matter.
			Element parent = nodes.get( category[1] );
			(parent != null ? parent : tree).appendChild( nodes.get( category[0] ) );
		}
	}
}
