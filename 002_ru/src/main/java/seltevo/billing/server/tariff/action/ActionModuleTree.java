/*
 * Resolves the tariff plan tpid to its tree, finds the module subtree for mid through
 * TariffTreeBuilder, and lists that subtree's nodes under tree. If the module is known and its
 * tariff.xml resource exists on the classpath, the root element of that file is then copied into
 * the response.
 */
package seltevo.billing.server.tariff.action;

import java.io.InputStream;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.kernel.module.server.ModuleCache;
import ru.seltevo.bgbilling.kernel.tariff.server.bean.TariffTreeBuilder;
import ru.seltevo.bgbilling.kernel.tariff.server.dao.TariffPlanDao;
import ru.seltevo.bgbilling.kernel.tariff.server.dao.TreeNode;
import ru.seltevo.common.XMLUtils;
import seltevo.billing.server.tariff.action.base.ActionBase;

/**
 * Дерево модуля mid тарифного плана tpid: элемент tree (id - дерево плана, mtree - поддерево модуля
 * или 0) с узлами node (id, parent, type, data) и типы узлов модуля - элемент tariff его файла
 * /ru/seltevo/bgbilling/modules/&lt;модуль&gt;/common/tariff.xml.
 */
public class ActionModuleTree
	extends ActionBase
{
	@Override
	public void doAction()
		throws Exception
	{
		int moduleId = getIntParameter( "mid", 0 );
		int treeId = new TariffPlanDao( con ).getTariffPlanTreeId( getIntParameter( "tpid", 0 ) );
		TariffTreeBuilder builder = new TariffTreeBuilder( con );
		// mtree is written and its nodes are queried even when it is 0, which the class comment
		// documents as "no module subtree".
		int mtreeId = builder.getMtreeId( treeId, moduleId );

		Element tree = createElement( rootNode, "tree" );
		tree.setAttribute( "id", String.valueOf( treeId ) );
		tree.setAttribute( "mtree", String.valueOf( mtreeId ) );
		for( TreeNode node : builder.getNodes( mtreeId ) )
		{
			Element item = createElement( tree, "node" );
			item.setAttribute( "id", String.valueOf( node.id ) );
			item.setAttribute( "parent", String.valueOf( node.parentNodeId ) );
			item.setAttribute( "type", node.type );
			item.setAttribute( "data", node.data );
		}

		BGModule module = ModuleCache.getInstance().getModule( moduleId );
		// An unknown module produces a null stream; try-with-resources skips closing a null
		// resource, and the check below then skips the parse.
		try( InputStream in = module == null ? null : getClass().getResourceAsStream( "/ru/seltevo/bgbilling/modules/" + module.getName() + "/common/tariff.xml" ) )
		{
			if( in != null )
			{
				// importNode with deep=true copies the parsed element into the response document,
				// because a node from another document cannot be appended directly.
				rootNode.appendChild( rootNode.getOwnerDocument().importNode( XMLUtils.parseDocument( new InputSource( in ) ).getDocumentElement(), true ) );
			}
		}
	}
}
