/*
 * Outputs contract parameters of one type as id/title items under one named element, sorted by
 * title. Subclasses change the type code and the element name through the two hooks, and the base
 * class buildListItem runs the query.
 */
package seltevo.billing.server.admin.action;

import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;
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
		return EntitySpecAttrType.LIST.getCode();
	}

	protected String getElementName()
	{
		return "params";
	}
}
