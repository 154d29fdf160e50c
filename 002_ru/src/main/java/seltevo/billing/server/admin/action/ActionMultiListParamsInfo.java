package seltevo.billing.server.admin.action;

/**
 * Параметры договора типа "мультисписок" (item: id, title) в элементе multiParams.
 */
public class ActionMultiListParamsInfo
	extends ActionListParamsInfo
{
	@Override
	protected int getParameterType()
	{
		return 11;
	}

	@Override
	protected String getElementName()
	{
		return "multiParams";
	}
}
