package ru.seltevo.oss.kernel.entity.common.bean.enums;

import java.util.Arrays;
import java.util.Optional;

/**
 * Тип атрибута сущности. Код хранится в спецификациях атрибутов и передаётся клиентам
 * (параметры договора в поиске приходят как "c" + код: c1 текст, c3 e-mail, c6 дата, c7 список,
 * c8 адрес, c10 телефон), поэтому коды менять нельзя. Имя типа совпадает с префиксом макроса
 * заголовка сущности, например ${address:5}.
 */
public enum EntitySpecAttrType
{
	/**
	 * Every constant needs its own code. A reused code would make optEntitySpecAttrType return
	 * whichever constant is declared first.
	 */
	TEXT( 1, "text", "Текст" ),
	INT( 2, "int", "Число" ),
	EMAIL( 3, "email", "E-mail" ),
	SERVICING_PERSON( 4, "servicingPerson", "Обслуживающее лицо" ),
	BOOLEAN( 5, "boolean", "Флаг" ),
	DATE( 6, "date", "Дата" ),
	LIST( 7, "list", "Список" ),
	ADDRESS( 8, "address", "Адрес" ),
	CONTRACT( 9, "contract", "Договор" ),
	PHONE( 10, "phone", "Телефон" ),
	MULTILIST( 11, "multilist", "Мультисписок" ),
	SEPARATOR( 12, "separator", "Разделитель" );

	private final int code;
	private final String typeName;
	private final String typeTitle;

	EntitySpecAttrType( int code, String typeName, String typeTitle )
	{
		this.code = code;
		this.typeName = typeName;
		this.typeTitle = typeTitle;
	}

	public int getCode()
	{
		return code;
	}

	/**
	 * For example, ADDRESS gives "address", which is the prefix used in ${address:5}. typeTitle is
	 * only the display name.
	 */
	public String getTypeName()
	{
		return typeName;
	}

	public String getTypeTitle()
	{
		return typeTitle;
	}

	/**
	 * Empty for an unknown code; codes are unique, so at most one constant matches.
	 */
	public static Optional<EntitySpecAttrType> optEntitySpecAttrType( int code )
	{
		// Linear scan over all constants. For example, 8 gives ADDRESS, and 13 or 0 gives an empty
		// Optional.
		return Arrays.stream( values() )
			.filter( a -> a.code == code )
			.findFirst();
	}
}
