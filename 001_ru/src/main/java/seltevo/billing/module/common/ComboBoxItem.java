package seltevo.billing.module.common;

/**
 * Пункт выпадающего списка: объект (обычно код) и название.
 */
public class ComboBoxItem
{
	private final Object object;
	private final String title;

	public ComboBoxItem( Object object, String title )
	{
		this.object = object;
		this.title = title;
	}

	public Object getObject()
	{
		return object;
	}

	@Override
	public String toString()
	{
		// The list shows the title; object is returned only by getObject.
		return title;
	}
}
