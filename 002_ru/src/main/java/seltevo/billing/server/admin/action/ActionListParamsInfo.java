package seltevo.billing.server.admin.action;

import seltevo.billing.server.admin.action.base.ActionBase;

/**
 * Параметры договора типа "список" (item: id, title) в элементе params.
 */
public class ActionListParamsInfo
	extends ActionBase
{
	@Override
	public void doAction()
		throws Exception
	{
		buildListItem( "SELECT id, title FROM contract_parameters_pref WHERE pt=" + getParameterType() + " ORDER BY title", getElementName() );
	}

	protected int getParameterType()
	{
		return 7;
	}

	protected String getElementName()
	{
		return "params";
	}
}
