package seltevo.billing.server.admin.action;

/**
 * Удаляет своё значение параметра-мультисписка pid из всех договоров.
 */
public class ActionDeleteMultiListCustomValue
	extends ActionDeleteListCustomValue
{
	/**
	 * Points the inherited deletion at the multilist item table.
	 */
	@Override
	protected String getParameterTable()
	{
		return "contract_parameter_type_multilist_item";
	}
}
