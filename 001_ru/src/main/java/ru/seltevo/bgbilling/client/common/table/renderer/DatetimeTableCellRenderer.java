package ru.seltevo.bgbilling.client.common.table.renderer;

import java.text.SimpleDateFormat;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.Calendar;
import java.util.Date;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Отрисовщик даты/времени по шаблону, по центру ячейки.
 */
public class DatetimeTableCellRenderer
	extends DefaultTableCellRenderer
{
	private final String pattern;

	public DatetimeTableCellRenderer( String pattern )
	{
		this.pattern = pattern;
		setHorizontalAlignment( SwingConstants.CENTER );
	}

	public static DatetimeTableCellRenderer DEFAULT_DDMMYYYY_HHMMSS()
	{
		return new DatetimeTableCellRenderer( "dd.MM.yyyy HH:mm:ss" );
	}

	@Override
	protected void setValue( Object value )
	{
		if( value instanceof Calendar )
		{
			// A Calendar is turned into a Date so both share the SimpleDateFormat branch.
			value = ((Calendar)value).getTime();
		}
		if( value instanceof Date )
		{
			setText( new SimpleDateFormat( pattern ).format( (Date)value ) );
		}
		else if( value instanceof TemporalAccessor )
		{
			// The pattern must suit the value's type; an hour pattern on a LocalDate throws.
			setText( DateTimeFormatter.ofPattern( pattern ).format( (TemporalAccessor)value ) );
		}
		else
		{
			// Null shows as an empty cell, and other values as plain text.
			setText( value != null ? String.valueOf( value ) : "" );
		}
	}
}
