package ru.seltevo.common;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;

/**
 * Преобразования и сравнения дат. Все преобразования переводят null в null.
 */
public class TimeUtils
{
	private static final String FORMAT_TYPE_DATE = "dd.MM.yyyy";
	private static final String FORMAT_TYPE_DATETIME = "dd.MM.yyyy HH:mm:ss";

	public static java.sql.Date convertDateToSqlDate( Date date )
	{
		return date == null ? null : new java.sql.Date( date.getTime() );
	}

	public static java.sql.Date convertLocalDateToSqlDate( LocalDate date )
	{
		// The result is midnight of that day in the default time zone.
		return date == null ? null : java.sql.Date.valueOf( date );
	}

	public static java.sql.Date convertCalendarToSqlDate( Calendar calendar )
	{
		return calendar == null ? null : new java.sql.Date( calendar.getTimeInMillis() );
	}

	public static Date convertSqlDateToDate( java.sql.Date date )
	{
		return date == null ? null : new Date( date.getTime() );
	}

	public static Calendar convertSqlDateToCalendar( java.sql.Date date )
	{
		return convertDateToCalendar( date );
	}

	public static Timestamp convertDateToTimestamp( Date date )
	{
		return date == null ? null : new Timestamp( date.getTime() );
	}

	/**
	 * @return отметка времени с отброшенными миллисекундами
	 */
	public static Timestamp convertDateToTimestampSeconds( Date date )
	{
		// floorMod also rounds times before 1970 down to the earlier second: -1500 ms becomes
		// -2000, not -1000.
		return date == null ? null : new Timestamp( date.getTime() - Math.floorMod( date.getTime(), 1000L ) );
	}

	public static Timestamp convertLocalDateToTimestamp( LocalDate date )
	{
		// The result is midnight in the default time zone.
		return date == null ? null : Timestamp.valueOf( date.atStartOfDay() );
	}

	public static Timestamp convertCalendarToTimestamp( Calendar calendar )
	{
		return calendar == null ? null : new Timestamp( calendar.getTimeInMillis() );
	}

	public static Date convertTimestampToDate( Timestamp timestamp )
	{
		return timestamp == null ? null : new Date( timestamp.getTime() );
	}

	public static Calendar convertTimestampToCalendar( Timestamp timestamp )
	{
		return convertDateToCalendar( timestamp );
	}

	public static LocalDateTime convertTimestampToLocalDateTime( Timestamp timestamp )
	{
		return timestamp == null ? null : timestamp.toLocalDateTime();
	}

	/**
	 * Дата в часовом поясе по умолчанию. Подходит и для java.sql.Date, у которой нет toInstant().
	 */
	public static LocalDate convertDateToLocalDate( Date date )
	{
		// The system zone is used, so the same instant can give different days on servers in
		// different zones.
		return date == null ? null : Instant.ofEpochMilli( date.getTime() ).atZone( ZoneId.systemDefault() ).toLocalDate();
	}

	/**
	 * @return начало дня date
	 */
	public static Date convertLocalDateToDate( LocalDate date )
	{
		// atStartOfDay(zone) gives the first valid time of the day, even where a daylight-saving
		// change skips midnight.
		return date == null ? null : Date.from( date.atStartOfDay( ZoneId.systemDefault() ).toInstant() );
	}

	public static Date convertLocalDateTimeToDate( LocalDateTime time )
	{
		// A local time inside a daylight-saving gap moves forward. In an overlap, the earlier
		// offset is used.
		return time == null ? null : Date.from( time.atZone( ZoneId.systemDefault() ).toInstant() );
	}

	public static Calendar convertLocalDateTimeToCalendar( LocalDateTime time )
	{
		return convertDateToCalendar( convertLocalDateTimeToDate( time ) );
	}

	public static Calendar convertDateToCalendar( Date date )
	{
		if( date == null )
			return null;
		// The calendar uses the default time zone and locale.
		Calendar result = Calendar.getInstance();
		result.setTimeInMillis( date.getTime() );
		return result;
	}

	/**
	 * Разбор даты формата dd.MM.yyyy.
	 * @return null для пустой строки и строки не в этом формате
	 */
	public static Date convertStringToDate( String str )
	{
		return parseDate( str, FORMAT_TYPE_DATE );
	}

	/**
	 * Строгий разбор даты по шаблону SimpleDateFormat (31.02.2020 - не дата).
	 * @return null для пустой строки и строки не по шаблону
	 */
	public static Date parseDate( String str, String pattern )
	{
		if( Utils.isBlankString( str ) )
			return null;
		// A new SimpleDateFormat is created per call because instances are not thread-safe.
		SimpleDateFormat format = new SimpleDateFormat( pattern );
		// With leniency off, 31.02.2020 is rejected instead of rolling over into March.
		format.setLenient( false );
		try
		{
			// parse(String) does not require the whole text to match, so text after a valid date
			// is ignored: "01.01.2020abc" parses.
			return format.parse( str.trim() );
		}
		catch( ParseException ex )
		{
			return null;
		}
	}

	/**
	 * @return дата по шаблону SimpleDateFormat; пустая строка для null
	 */
	public static String format( Date date, String pattern )
	{
		return date == null ? "" : new SimpleDateFormat( pattern ).format( date );
	}

	public static String format( Calendar calendar, String pattern )
	{
		return calendar == null ? "" : format( calendar.getTime(), pattern );
	}

	/**
	 * @return дата по шаблону DateTimeFormatter; пустая строка для null
	 */
	public static String format( LocalDate date, String pattern )
	{
		// A pattern with fields a LocalDate lacks, such as HH, throws instead of returning text.
		return date == null ? "" : date.format( DateTimeFormatter.ofPattern( pattern ) );
	}

	/**
	 * @return дата в формате dd.MM.yyyy (разбирается {@link #convertStringToDate(String)}); пустая строка для null
	 */
	public static String formatDate( Date date )
	{
		return format( date, FORMAT_TYPE_DATE );
	}

	public static String formatDate( Calendar calendar )
	{
		return format( calendar, FORMAT_TYPE_DATE );
	}

	/**
	 * Период "dd.MM.yyyy-dd.MM.yyyy"; открытая граница пишется пустой: "01.01.2020-".
	 */
	public static String formatPeriod( Date dateFrom, Date dateTo )
	{
		// When both dates are null, the result is "-".
		return formatDate( dateFrom ) + "-" + formatDate( dateTo );
	}

	/**
	 * Период "dd.MM.yyyy HH:mm:ss-dd.MM.yyyy HH:mm:ss"; открытая граница пишется пустой.
	 */
	public static String formatPeriodWithTime( Date timeFrom, Date timeTo )
	{
		return format( timeFrom, FORMAT_TYPE_DATETIME ) + "-" + format( timeTo, FORMAT_TYPE_DATETIME );
	}

	/**
	 * Количество единиц поля Calendar прописью: (Calendar.MONTH, 3) - "3 месяца", (Calendar.YEAR, 5) - "5 лет".
	 * Для неизвестного поля - только число.
	 */
	public static String formatCount( int field, int count )
	{
		final String[] forms;
		switch( field )
		{
			case Calendar.SECOND:
				forms = new String[] { "секунда", "секунды", "секунд" };
				break;
			case Calendar.MINUTE:
				forms = new String[] { "минута", "минуты", "минут" };
				break;
			case Calendar.HOUR:
			case Calendar.HOUR_OF_DAY:
				forms = new String[] { "час", "часа", "часов" };
				break;
			case Calendar.DAY_OF_MONTH:
			case Calendar.DAY_OF_YEAR:
			case Calendar.DAY_OF_WEEK:
				forms = new String[] { "день", "дня", "дней" };
				break;
			case Calendar.WEEK_OF_YEAR:
			case Calendar.WEEK_OF_MONTH:
				forms = new String[] { "неделя", "недели", "недель" };
				break;
			case Calendar.MONTH:
				forms = new String[] { "месяц", "месяца", "месяцев" };
				break;
			case Calendar.YEAR:
				forms = new String[] { "год", "года", "лет" };
				break;
			default:
				return String.valueOf( count );
		}

		// 1, 21, 101 - первая форма; 2-4, 22-24 - вторая; 0, 5-20, 25-30 - третья.
		final int n = Math.abs( count ) % 100;
		final int n10 = n % 10;
		final String form;
		// 11 is excluded from the first form, and 12-14 from the second, because they take the
		// third form.
		if( n10 == 1 && n != 11 )
			form = forms[0];
		else if( n10 >= 2 && n10 <= 4 && (n < 12 || n > 14) )
			form = forms[1];
		else
			form = forms[2];
		return count + " " + form;
	}

	/**
	 * Сбрасывает миллисекунды.
	 * @return новая дата
	 */
	public static Date clear_MILLISECOND( Date date )
	{
		// Unlike the convert methods, null throws NullPointerException. floorMod rounds times
		// before 1970 down to the earlier second.
		return new Date( date.getTime() - Math.floorMod( date.getTime(), 1000L ) );
	}

	/**
	 * Сбрасывает часы, минуты, секунды и миллисекунды в самом календаре.
	 * @return тот же календарь
	 */
	public static Calendar clear_HOUR_MIN_MIL_SEC( Calendar calendar )
	{
		// This sets HOUR_OF_DAY, not HOUR, so the AM/PM field plays no part.
		calendar.set( Calendar.HOUR_OF_DAY, 0 );
		calendar.set( Calendar.MINUTE, 0 );
		calendar.set( Calendar.SECOND, 0 );
		calendar.set( Calendar.MILLISECOND, 0 );
		return calendar;
	}

	/**
	 * Последний момент дня date: 23:59:59.999.
	 */
	public static Date getEndDay( Date date )
	{
		if( date == null )
			return null;
		// The day is taken in the default time zone.
		Calendar calendar = convertDateToCalendar( date );
		calendar.set( Calendar.HOUR_OF_DAY, 23 );
		calendar.set( Calendar.MINUTE, 59 );
		calendar.set( Calendar.SECOND, 59 );
		// Midnight of the next day stays outside, so a range ending here still needs an inclusive
		// comparison.
		calendar.set( Calendar.MILLISECOND, 999 );
		return calendar.getTime();
	}

	/**
	 * Попадает ли день date в период дней [dateFrom, dateTo] включительно; время суток не учитывается.
	 * Граница null - открытая.
	 * @return false для date == null
	 */
	public static boolean dateInRange( Date date, Date dateFrom, Date dateTo )
	{
		if( date == null )
			return false;
		// Whole days are compared in the default time zone, so times inside the same day as dateTo
		// still count.
		final LocalDate day = convertDateToLocalDate( date );
		return (dateFrom == null || !day.isBefore( convertDateToLocalDate( dateFrom ) ))
			&& (dateTo == null || !day.isAfter( convertDateToLocalDate( dateTo ) ));
	}

	/**
	 * @return true, если день date1 раньше дня date2 (время суток не учитывается)
	 */
	public static boolean dateBefore( Date date1, Date date2 )
	{
		// Either argument being null throws NullPointerException.
		return convertDateToLocalDate( date1 ).isBefore( convertDateToLocalDate( date2 ) );
	}

	/**
	 * Разница календарных месяцев: 31.01 и 01.02 - 1, 01.03 и 31.03 - 0, 01.05 и 01.03 - (-2).
	 */
	public static int monthsDelta( Date date1, Date date2 )
	{
		final LocalDate d1 = convertDateToLocalDate( date1 );
		final LocalDate d2 = convertDateToLocalDate( date2 );
		// Each month is numbered as year * 12 + month. For example, 31.01.2020 is 24241 and
		// 01.02.2020 is 24242, giving 1. A null argument throws.
		return (d2.getYear() * 12 + d2.getMonthValue()) - (d1.getYear() * 12 + d1.getMonthValue());
	}
}
