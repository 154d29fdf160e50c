package ru.seltevo.oss.kernel.entity.common.bean.enums;

/**
 * Вид сущности, которой принадлежит атрибут (например, адрес договора или объекта договора).
 */
public enum EntityType
{
	/**
	 * Codes 1 to 3 match the EntitySpecType codes for the same kinds, so keep the two enums in
	 * step.
	 */
	CONTRACT( 1, "Договор" ),
	CONTRACT_OBJECT( 2, "Объект договора" ),
	DEVICE( 3, "Устройство" );

	private final int code;
	private final String title;

	EntityType( int code, String title )
	{
		this.code = code;
		this.title = title;
	}

	public int getCode()
	{
		return code;
	}

	public String getTitle()
	{
		return title;
	}
}
