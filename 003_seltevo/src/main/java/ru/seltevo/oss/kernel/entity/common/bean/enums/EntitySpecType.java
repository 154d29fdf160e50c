/*
 * Maps each kind of specification to a numeric code and a display title. The codes run from 1 to 5
 * in declaration order.
 */
package ru.seltevo.oss.kernel.entity.common.bean.enums;

/**
 * Вид сущностей, которые описывает спецификация (entitySpecTypeId спецификации).
 */
public enum EntitySpecType
{
	CONTRACT( 1, "Договор" ),
	CONTRACT_OBJECT( 2, "Объект договора" ),
	DEVICE( 3, "Устройство" ),
	PRODUCT( 4, "Продукт" ),
	SERVICE( 5, "Услуга" );

	private final int code;
	private final String title;

	EntitySpecType( int code, String title )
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
