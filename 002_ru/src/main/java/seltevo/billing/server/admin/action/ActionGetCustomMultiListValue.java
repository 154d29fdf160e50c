package seltevo.billing.server.admin.action;

/**
 * Договоры со своими значениями в параметре-мультисписке pid.
 */
public class ActionGetCustomMultiListValue
	extends ActionGetCustomListValue
{
	/**
	 * Same query as the list variant, run over multilist items.
	 */
	@Override
	protected String getParameterTable()
	{
		return "contract_parameter_type_multilist_item";
	}
}
