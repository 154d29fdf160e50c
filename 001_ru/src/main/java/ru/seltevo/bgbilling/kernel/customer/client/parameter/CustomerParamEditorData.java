/*
 * Carries what a contacts editor needs: a title, the contact type being edited, the customer panel
 * that saves the result, and the current contacts as a JSON array.
 */
package ru.seltevo.bgbilling.kernel.customer.client.parameter;

import org.json.JSONArray;

import ru.seltevo.bgbilling.kernel.customer.common.bean.CustomerContactType;

/**
 * Данные редактора контактов контрагента: заголовок, вид контактов, панель контрагента (она
 * сохраняет результат) и текущие контакты (JSON-массив).
 */
public class CustomerParamEditorData
{
	public final String parameterTitle;
	public final CustomerContactType contactType;
	public final CustomerParamPanel customerParamPanel;
	private final JSONArray data;

	public CustomerParamEditorData( String parameterTitle, CustomerContactType contactType, CustomerParamPanel customerParamPanel, JSONArray data )
	{
		this.parameterTitle = parameterTitle;
		this.contactType = contactType;
		this.customerParamPanel = customerParamPanel;
		// A null array is replaced with an empty one, so getData never returns null and callers
		// can iterate it without checking.
		this.data = data != null ? data : new JSONArray();
	}

	public JSONArray getData()
	{
		return data;
	}
}
