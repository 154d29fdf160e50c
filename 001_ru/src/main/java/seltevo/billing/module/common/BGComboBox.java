package seltevo.billing.module.common;

import javax.swing.JComboBox;

/**
 * Выпадающий список с типизированным выбранным элементом.
 */
public class BGComboBox<T>
	extends JComboBox<T>
{
	@Override
	@SuppressWarnings("unchecked")
	public T getSelectedItem()
	{
		// The cast is unchecked; a non-T item fails only where the caller uses it as T.
		return (T)super.getSelectedItem();
	}
}
