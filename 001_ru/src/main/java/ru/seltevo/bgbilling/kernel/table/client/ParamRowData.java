package ru.seltevo.bgbilling.kernel.table.client;

/**
 * Строка таблицы параметров: ключ параметра, его название для пользователя и значение (строкой).
 */
public class ParamRowData
{
	private final String key;
	private final String title;
	/**
	 * Only the value is mutable, so editing a row changes it while key and title stay fixed.
	 */
	private String value;

	public ParamRowData( String key, String title, String value )
	{
		this.key = key;
		this.title = title;
		this.value = value;
	}

	public String getKey()
	{
		return key;
	}

	public String getTitle()
	{
		return title;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue( String value )
	{
		this.value = value;
	}
}
