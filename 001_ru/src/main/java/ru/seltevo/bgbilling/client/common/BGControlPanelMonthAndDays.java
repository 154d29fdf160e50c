/*
 * Extends the two-date period panel and presets it to the first and last day of the current month;
 * a 30-day month gives days 1 to 30.
 */
package ru.seltevo.bgbilling.client.common;

import java.time.LocalDate;

/**
 * Выбор дней месяца; по умолчанию - текущий месяц целиком.
 */
public class BGControlPanelMonthAndDays
	extends BGControlPanelPeriodNoB
{
	public BGControlPanelMonthAndDays()
	{
		LocalDate now = LocalDate.now();
		setLocalDateFrom( now.withDayOfMonth( 1 ) );
		setLocalDateTo( now.withDayOfMonth( now.lengthOfMonth() ) );
	}

	public LocalDate getBeginDate()
	{
		return getLocalDateFrom();
	}
}
