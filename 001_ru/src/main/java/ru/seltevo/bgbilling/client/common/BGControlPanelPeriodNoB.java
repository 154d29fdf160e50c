/*
 * Lays out the "с" label, start date button, "по" label and end date button in one row, and
 * converts their LocalDate values to and from Date, Calendar, dd.MM.yyyy text and Period. The
 * Calendar setters map null to an unset date; the string getters map an unset date to an empty
 * string.
 */
package ru.seltevo.bgbilling.client.common;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;

import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.model.Period;

/**
 * Выбор периода: дата начала и дата окончания (пустая - без ограничения).
 */
public class BGControlPanelPeriodNoB
	extends JPanel
{
	/**
	 * Protected so subclasses can reach the date buttons directly.
	 */
	protected final BGCalendarButton dateFrom = new BGCalendarButton();
	protected final BGCalendarButton dateTo = new BGCalendarButton();

	public BGControlPanelPeriodNoB()
	{
		super( new GridBagLayout() );
		add( new JLabel( "с" ), new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 5 ), 0, 0 ) );
		add( dateFrom, new GridBagConstraints( 1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
		// The left inset of 10 separates the end label from the start date button.
		add( new JLabel( "по" ), new GridBagConstraints( 2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 10, 0, 5 ), 0, 0 ) );
		add( dateTo, new GridBagConstraints( 3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
	}

	public LocalDate getLocalDateFrom()
	{
		return dateFrom.getLocalDate();
	}

	public LocalDate getLocalDateTo()
	{
		return dateTo.getLocalDate();
	}

	public void setLocalDateFrom( LocalDate date )
	{
		dateFrom.setLocalDate( date );
	}

	public void setLocalDateTo( LocalDate date )
	{
		dateTo.setLocalDate( date );
	}

	public Date getDateFrom()
	{
		return TimeUtils.convertLocalDateToDate( getLocalDateFrom() );
	}

	public Date getDateTo()
	{
		return TimeUtils.convertLocalDateToDate( getLocalDateTo() );
	}

	public void setDateCalendar1( Calendar calendar )
	{
		// A null Calendar clears the start date; otherwise its time goes through Date to
		// LocalDate.
		setLocalDateFrom( calendar != null ? TimeUtils.convertDateToLocalDate( calendar.getTime() ) : null );
	}

	public void setDateCalendar2( Calendar calendar )
	{
		setLocalDateTo( calendar != null ? TimeUtils.convertDateToLocalDate( calendar.getTime() ) : null );
	}

	/**
	 * Дата начала как dd.MM.yyyy или пустая строка.
	 */
	public String getDateString1()
	{
		return getLocalDateFrom() != null ? TimeUtils.format( getLocalDateFrom(), "dd.MM.yyyy" ) : "";
	}

	public String getDateString2()
	{
		return getLocalDateTo() != null ? TimeUtils.format( getLocalDateTo(), "dd.MM.yyyy" ) : "";
	}

	public void setDateString1( String date )
	{
		// The text goes to the calendar button unchanged; no parsing or check happens in this
		// class.
		dateFrom.setText( date );
	}

	public void setDateString2( String date )
	{
		dateTo.setText( date );
	}

	public Period getPeriod()
	{
		// Both bounds pass through the Date getters above before reaching Period.
		return new Period( getDateFrom(), getDateTo() );
	}

	public void setFromEnabled( boolean enabled )
	{
		dateFrom.setEnabled( enabled );
	}

	@Override
	public void setEnabled( boolean enabled )
	{
		// Disabling a Swing container does not disable its children, so both buttons are set
		// explicitly.
		super.setEnabled( enabled );
		dateFrom.setEnabled( enabled );
		dateTo.setEnabled( enabled );
	}

	public void showErrorToolTipFrom( String message )
	{
		// The error tip is anchored to the start date button.
		BGToolTip.showErrorMessage( dateFrom, message );
	}
}
