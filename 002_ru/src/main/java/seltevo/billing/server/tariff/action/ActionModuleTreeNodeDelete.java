package seltevo.billing.server.tariff.action;

import ru.seltevo.bgbilling.kernel.tariff.server.bean.TariffTreeBuilder;
import seltevo.billing.server.tariff.action.base.ActionBase;

/**
 * Удаляет узел id дерева модуля с его дочерними узлами.
 */
public class ActionModuleTreeNodeDelete
	extends ActionBase
{
	@Override
	public void doAction()
		throws Exception
	{
		// A missing id is passed as 0.
		new TariffTreeBuilder( con ).deleteNode( getIntParameter( "id", 0 ) );
	}
}
