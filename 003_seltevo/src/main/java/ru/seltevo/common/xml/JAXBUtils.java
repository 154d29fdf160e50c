package ru.seltevo.common.xml;

import jakarta.xml.bind.annotation.adapters.XmlAdapter;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.Date;

import ru.seltevo.common.model.PeriodWithTime;

/**
 * Адаптеры JAXB для дат со временем.
 */
public class JAXBUtils
{
	/**
	 * Date - момент времени ISO-8601 со смещением пояса: "2024-03-15T13:45:10.250+03:00".
	 * Пустая строка и null переводятся друг в друга.
	 */
	public static class DateTimeAdapter
		extends XmlAdapter<String, Date>
	{
		@Override
		public Date unmarshal( String value )
		{
			return parse( value );
		}

		@Override
		public String marshal( Date value )
		{
			return format( value );
		}
	}

	/**
	 * Период - интервал ISO-8601 "начало/окончание" из моментов как у {@link DateTimeAdapter};
	 * открытая граница пишется пустой: "2024-03-15T00:00+03:00/".
	 */
	public static class PeriodWithTimeAdapter
		extends XmlAdapter<String, PeriodWithTime>
	{
		@Override
		public PeriodWithTime unmarshal( String value )
		{
			if( value == null || value.isEmpty() )
				return null;
			// The value is split at the first "/". No slash means an open end, and "/x" gives an
			// open start.
			int pos = value.indexOf( '/' );
			return pos < 0 ? new PeriodWithTime( parse( value ), null ) : new PeriodWithTime( parse( value.substring( 0, pos ) ), parse( value.substring( pos + 1 ) ) );
		}

		@Override
		public String marshal( PeriodWithTime value )
		{
			// A period with both ends open is written as "/".
			return value == null ? null : maskNull( format( value.getDateFrom() ) ) + "/" + maskNull( format( value.getDateTo() ) );
		}
	}

	private static Date parse( String value )
	{
		// The string must carry an offset. A value without one, like "2024-03-15T13:45", fails
		// with DateTimeParseException.
		return value == null || value.isEmpty() ? null : Date.from( OffsetDateTime.parse( value ).toInstant() );
	}

	/**
	 * The offset comes from the default time zone, so the text varies by machine while the instant
	 * stays the same.
	 */
	private static String format( Date value )
	{
		// Instant.ofEpochMilli: java.sql.Date has no toInstant()
		return value == null ? null : Instant.ofEpochMilli( value.getTime() ).atZone( ZoneId.systemDefault() ).toOffsetDateTime().toString();
	}

	private static String maskNull( String value )
	{
		return value == null ? "" : value;
	}
}
