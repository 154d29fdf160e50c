package seltevo.billing.server.admin.action;

import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;

/**
 * Параметры договора типа "мультисписок" (item: id, title) в элементе multiParams.
 */
public class ActionMultiListParamsInfo
	extends ActionListParamsInfo
{
	/**
	 * Reuses the list query for multilist parameters and writes them under multiParams.
	 */
	@Override
	protected int getParameterType()
	{
		return EntitySpecAttrType.MULTILIST.getCode();
	}

	@Override
	protected String getElementName()
	{
		return "multiParams";
	}
}
