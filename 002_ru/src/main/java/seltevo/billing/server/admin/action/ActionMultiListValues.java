package seltevo.billing.server.admin.action;

/**
 * Используемые значения справочника мультисписка pid (item: id, title) в элементе values.
 */
public class ActionMultiListValues
	extends ActionListValues
{
	/**
	 * Same inUse filter, over the multilist values table.
	 */
	@Override
	protected String getValuesTable()
	{
		return "contract_parameter_type_multilist_values";
	}
}
