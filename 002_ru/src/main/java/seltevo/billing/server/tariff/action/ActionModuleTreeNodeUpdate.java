package seltevo.billing.server.tariff.action;

import ru.seltevo.bgbilling.kernel.tariff.server.dao.TariffPlanDao;
import ru.seltevo.bgbilling.kernel.tariff.server.dao.TreeNode;
import seltevo.billing.server.tariff.action.base.ActionBase;

/**
 * Сохраняет узел id (0 - новый: родитель parent, тип type) дерева модуля mtree с данными data;
 * в ответе атрибут id.
 */
public class ActionModuleTreeNodeUpdate
	extends ActionBase
{
	@Override
	public void doAction()
		throws Exception
	{
		TreeNode node = new TreeNode();
		node.id = getIntParameter( "id", 0 );
		node.parentNodeId = getIntParameter( "parent", 0 );
		node.type = getParameter( "type", "" );
		node.data = getParameter( "data", "" );
		new TariffPlanDao( con ).updateNode( getIntParameter( "mtree", 0 ), node );
		// node.id is read after updateNode, so the reply carries whatever code updateNode left in
		// node.
		rootNode.setAttribute( "id", String.valueOf( node.id ) );
	}
}
