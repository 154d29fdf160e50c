package seltevo.billing.server.tariff.bean;

/**
 * Тип времени: название и периоды с ограничениями в строке data (формат TimeLimitSet).
 */
public class TimeType
{
	private int id;
	/**
	 * A new TimeType has non-null title and data until a setter stores null.
	 */
	private String title = "";
	private String data = "";

	public int getId()
	{
		return id;
	}

	public void setId( int id )
	{
		this.id = id;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle( String title )
	{
		this.title = title;
	}

	public String getData()
	{
		return data;
	}

	public void setData( String data )
	{
		this.data = data;
	}
}
