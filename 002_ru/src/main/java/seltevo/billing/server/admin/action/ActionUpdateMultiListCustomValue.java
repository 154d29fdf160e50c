/*
 * The multi-list variant adds new values to the multi-list directory and updates the multi-list
 * item table. It reuses the parent's checks and UPDATE.
 */
package seltevo.billing.server.admin.action;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterMultiListItem;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.parameter.ContractParameterMultiListItemDao;

/**
 * Заменяет своё значение параметра-мультисписка pid во всех договорах значением справочника.
 */
public class ActionUpdateMultiListCustomValue
	extends ActionUpdateListCustomValue
{
	@Override
	protected int addValue( int pid, String title )
		throws Exception
	{
		// Unlike the list variant, this method publishes no modification event.
		ContractParameterMultiListItem item = new ContractParameterMultiListItem( 0, pid, title, true );
		new ContractParameterMultiListItemDao( con, pid ).update( item );
		return item.getId();
	}

	@Override
	protected String getParameterTable()
	{
		return "contract_parameter_type_multilist_item";
	}
}
