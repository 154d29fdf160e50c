// Заглушка (stand-in) платёжной системы вне программы: модуль autopaytest, см. README, раздел Stand-ins.
package ru.seltevo.bgbilling.modules.autopaytest.server.bean.enums;

import ru.seltevo.common.ParameterMapKey;

/**
 * Ключи настроек модуля autopaytest - заглушки платёжной системы (только те, что читают
 * сервис автоплатежей и TransactionUtils).
 */
public enum ModuleSetupKeys
	implements ParameterMapKey
{
	AUTOPAYTEST_SUM_MIN( "autopaytest.sum.min", "10" ),
	AUTOPAYTEST_SUM_MAX( "autopaytest.sum.max", "15000" ),
	AUTOPAYTEST_AUTOPAYMENT_ENABLE( "autopaytest.autopayment.enable", "0" ),
	AUTOPAYTEST_AUTOPAYMENT_MODE_WEEK_ENABLE( "autopaytest.autopayment.mode.week.enable", "0" ),
	AUTOPAYTEST_AUTOPAYMENT_MODE_WEEK_SUM_MIN( "autopaytest.autopayment.mode.week.sum.min", "50" ),
	AUTOPAYTEST_AUTOPAYMENT_MODE_WEEK_SUM_MAX( "autopaytest.autopayment.mode.week.sum.max", "3000" ),
	AUTOPAYTEST_AUTOPAYMENT_MODE_AUTO_ENABLE( "autopaytest.autopayment.mode.auto.enable", "0" ),
	AUTOPAYTEST_AUTOPAYMENT_MODE_AUTO_DAY_SUM_MAX( "autopaytest.autopayment.mode.auto.day.sum.max", "3000" );

	private final String name;
	private final String defaultValue;

	ModuleSetupKeys( String name, String defaultValue )
	{
		this.name = name;
		this.defaultValue = defaultValue;
	}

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
		return name;
	}
}
