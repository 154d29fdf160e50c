/*
 * Enumerates kernel server settings, each with its property name, default value and a readable
 * title exposed through ParameterMapKey.
 */
package ru.seltevo.bgbilling.kernel.server.bean.enums;

import ru.seltevo.common.ParameterMapKey;

/**
 * Ключи настроек ядра сервера (data/data.properties) с их значениями по умолчанию.
 */
public enum KernelSetupKeys
	implements ParameterMapKey
{
	/**
	 * Default "1"; the next three keys default to an empty string.
	 */
	CONTRACT_TEMPLATE_DEFAULT_ENABLE( "contract.template.default.enable", "1", "Шаблон договора \"По умолчанию\" в списке шаблонов" ),
	CUSTOMER_PROPERTIES_KEYS( "customer.properties.keys", "", "Ключи дополнительных свойств контрагента (через запятую)" ),
	CONTRACT_PARAMETER_RULE_READ_USER( "contract.parameter.rule.read.user", "", "Пользователи, читающие параметры договора, по умолчанию" ),
	CONTRACT_PARAMETER_RULE_WRITE_USER( "contract.parameter.rule.write.user", "", "Пользователи, изменяющие параметры договора, по умолчанию" ),
	FILE_MENU( "file.menu", "002_ru/src/main/resources/seltevo/billing/server/admin/menu.xml", "Файл меню клиента по умолчанию" );

	/**
	 * The key in the properties file; it is separate from the enum constant's own name().
	 */
	private final String name;
	private final String defaultValue;
	private final String title;

	KernelSetupKeys( String name, String defaultValue, String title )
	{
		this.name = name;
		this.defaultValue = defaultValue;
		this.title = title;
	}

	/**
	 * These getters return the constructor values unchanged; nothing is read from the settings
	 * file here.
	 */
	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public String getDefaultValue()
	{
		return defaultValue;
	}

	@Override
	public String getTitle()
	{
		return title;
	}
}
