package ru.seltevo.bgbilling.client.common;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import ru.seltevo.common.TimeUtils;

/**
 * Выбор даты: поле даты с листанием месяцев и сетка дней месяца.
 * Выбор дня (или ввод даты в поле) - событие свойства "updateCalendar",
 * смена показываемого месяца - "updateTitle" (название месяца).
 */
public class CalendarPanel
	extends JPanel
{
	/**
	 * Monday-first week headers; buildDays shifts the first day of the month to match.
	 */
	private static final String[] WEEK = { "Пн", "Вт", "Ср", "Чт", "Пт", "Сб", "Вс" };

	private Calendar calendar;
	/**
	 * The value replaced by the last select, sent as the old value of updateCalendar.
	 */
	private Calendar oldCalendar;
	/** Показываемый месяц. */
	private final Calendar month = new GregorianCalendar();

	private final JPanel dateField = new JPanel( new BorderLayout() );
	private final JTextField dateText = new JTextField( 10 );
	private final JLabel labelDate = new JLabel( " ", SwingConstants.CENTER );
	private final JPanel days = new JPanel( new GridLayout( 0, 7 ) );

	public CalendarPanel()
	{
		super( new BorderLayout( 0, 5 ) );
		JButton prev = new JButton( "<" );
		JButton next = new JButton( ">" );
		prev.setMargin( new Insets( 0, 4, 0, 4 ) );
		next.setMargin( new Insets( 0, 4, 0, 4 ) );
		prev.addActionListener( e -> showMonth( -1 ) );
		next.addActionListener( e -> showMonth( 1 ) );
		dateText.setHorizontalAlignment( SwingConstants.CENTER );
		dateText.addActionListener( e -> {
			// Text that does not parse gives null and is ignored, so the field keeps what was
			// typed.
			java.util.Date date = TimeUtils.convertStringToDate( dateText.getText() );
			if( date != null )
			{
				Calendar c = new GregorianCalendar();
				c.setTime( date );
				select( c );
			}
		} );
		dateField.add( prev, BorderLayout.WEST );
		dateField.add( dateText, BorderLayout.CENTER );
		dateField.add( next, BorderLayout.EAST );

		add( dateField, BorderLayout.NORTH );
		add( days, BorderLayout.CENTER );
		add( labelDate, BorderLayout.SOUTH );
		// Starts at the current date; this also builds the day grid.
		setCalendar( new GregorianCalendar() );
	}

	/**
	 * Поле даты (кнопка "&lt;", поле ввода, кнопка "&gt;").
	 */
	public JPanel getDateField()
	{
		return dateField;
	}

	public void setVisibleLabelDate( boolean visible )
	{
		labelDate.setVisible( visible );
	}

	public Calendar getCalendar()
	{
		return calendar;
	}

	/**
	 * Дата, установленная до последнего выбора.
	 */
	public Calendar getOldCalendar()
	{
		return oldCalendar;
	}

	public void setCalendar( Calendar calendar )
	{
		// A copy is kept, so later changes to the caller's Calendar do not reach the panel. Null
		// clears the date but still shows the current month.
		this.calendar = calendar != null ? (Calendar)calendar.clone() : null;
		Calendar shown = calendar != null ? calendar : new GregorianCalendar();
		month.setTimeInMillis( shown.getTimeInMillis() );
		String text = this.calendar != null ? new SimpleDateFormat( "dd.MM.yyyy" ).format( this.calendar.getTime() ) : "";
		dateText.setText( text );
		labelDate.setText( text );
		buildDays();
	}

	/**
	 * oldCalendar must be taken before setCalendar replaces calendar.
	 */
	private void select( Calendar c )
	{
		oldCalendar = calendar;
		setCalendar( c );
		// setCalendar alone fires nothing, so only a user's choice sends updateCalendar.
		firePropertyChange( "updateCalendar", oldCalendar, calendar );
	}

	private void showMonth( int amount )
	{
		// Only the shown month moves; the selected date stays.
		month.add( Calendar.MONTH, amount );
		buildDays();
	}

	private void buildDays()
	{
		days.removeAll();
		for( String day : WEEK )
		{
			days.add( new JLabel( day, SwingConstants.CENTER ) );
		}
		Calendar first = (Calendar)month.clone();
		first.set( Calendar.DAY_OF_MONTH, 1 );
		// Converts Calendar's Sunday=1..Saturday=7 to a Monday-first column. Monday (2) gives 0
		// and Sunday (1) gives 6.
		int offset = (first.get( Calendar.DAY_OF_WEEK ) + 5) % 7;
		for( int i = 0; i < offset; i++ )
		{
			days.add( new JLabel() );
		}
		// The actual month length of 28 to 31 days, including leap February.
		int count = first.getActualMaximum( Calendar.DAY_OF_MONTH );
		for( int day = 1; day <= count; day++ )
		{
			JButton button = new JButton( String.valueOf( day ) );
			button.setMargin( new Insets( 1, 1, 1, 1 ) );
			final int d = day;
			if( calendar != null && calendar.get( Calendar.YEAR ) == first.get( Calendar.YEAR )
				&& calendar.get( Calendar.MONTH ) == first.get( Calendar.MONTH ) && calendar.get( Calendar.DAY_OF_MONTH ) == day )
			{
				button.setSelected( true );
				button.setFont( button.getFont().deriveFont( java.awt.Font.BOLD ) );
			}
			button.addActionListener( e -> {
				// Cloned from first, so the clicked day keeps the shown month and year.
				Calendar c = (Calendar)first.clone();
				c.set( Calendar.DAY_OF_MONTH, d );
				select( c );
			} );
			days.add( button );
		}
		days.revalidate();
		days.repaint();
		// The pattern letter L gives the standalone month name.
		firePropertyChange( "updateTitle", null, new SimpleDateFormat( "LLLL yyyy" ).format( first.getTime() ) );
	}
}
