package ru.seltevo.bgbilling.client.common;

/**
 * Выбор периода в рамке с заголовком.
 */
public class BGControlPanelPeriod
	extends BGControlPanelPeriodNoB
{
	public BGControlPanelPeriod()
	{
		// Only adds the titled border; the behaviour is inherited.
		setBorder( new BGTitleBorder( " Период " ) );
	}
}
