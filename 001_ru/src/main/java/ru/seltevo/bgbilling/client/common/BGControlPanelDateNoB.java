/*
 * Wraps a single BGCalendarButton at the left of the panel and exposes its date as a LocalDate or
 * as text.
 */
package ru.seltevo.bgbilling.client.common;

import java.awt.BorderLayout;
import java.time.LocalDate;

import javax.swing.JPanel;

import ru.seltevo.common.TimeUtils;

/**
 * Выбор одной даты.
 */
public class BGControlPanelDateNoB
	extends JPanel
{
	private final BGCalendarButton date = new BGCalendarButton();

	public BGControlPanelDateNoB()
	{
		super( new BorderLayout() );
		add( date, BorderLayout.WEST );
	}

	public void setLocalDate( LocalDate localDate )
	{
		date.setLocalDate( localDate );
	}

	/**
	 * Дата как dd.MM.yyyy или пустая строка.
	 */
	public String getDateString()
	{
		// The pattern gives a two-digit day and month and a four-digit year; an unset date yields
		// "" rather than null.
		return date.getLocalDate() != null ? TimeUtils.format( date.getLocalDate(), "dd.MM.yyyy" ) : "";
	}
}
