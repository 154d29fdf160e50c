package seltevo.billing.server.tariff.bean;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/**
 * Периоды типа времени из строки редактора типов времени:
 * "период#период", период - "dd.MM.yyyy-dd.MM.yyyy&gt;ограничения" ("any" - без границы),
 * ограничения - "огр%огр", ограничение - условия через ";", условие - четыре маски через ","
 * (биты часов 0-24, дней недели 1-7 с понедельника, дней месяца 1-31, месяцев 1-12).
 */
public class TimeLimitSet
{
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern( "dd.MM.yyyy" );

	private final List<LimitPeriod> periods = new ArrayList<>();

	public TimeLimitSet( String data )
	{
		// Null data gives no periods, so contains() is always false.
		for( String period : data == null ? new String[0] : data.split( "#" ) )
		{
			int pos = period.indexOf( '>' );
			// A period without '>' is skipped silently.
			if( pos < 0 )
			{
				continue;
			}
			// "any-any" gives an open period. A missing or blank side is open too.
			String[] dates = period.substring( 0, pos ).split( "-" );
			LimitPeriod limitPeriod = new LimitPeriod( date( dates, 0 ), date( dates, 1 ) );
			for( String limit : period.substring( pos + 1 ).split( "%" ) )
			{
				List<int[]> conditions = new ArrayList<>();
				for( String condition : limit.split( ";" ) )
				{
					String[] values = condition.split( "," );
					// A condition without exactly four values is ignored. A non-numeric mask
					// throws NumberFormatException.
					if( values.length == 4 )
					{
						int[] masks = new int[4];
						for( int i = 0; i < 4; i++ )
						{
							masks[i] = Integer.parseInt( values[i].trim() );
						}
						conditions.add( masks );
					}
				}
				// A limit with no valid conditions is still added, but it matches nothing.
				limitPeriod.limits.add( conditions );
			}
			periods.add( limitPeriod );
		}
	}

	/**
	 * Время входит в тип, если оно в одном из периодов и подходит под одно из условий одного из его ограничений.
	 */
	public boolean contains( LocalDateTime time )
	{
		LocalDate day = time.toLocalDate();
		for( LimitPeriod period : periods )
		{
			// Both from and to are inclusive days.
			if( ( period.from != null && day.isBefore( period.from ) ) || ( period.to != null && day.isAfter( period.to ) ) )
			{
				continue;
			}
			for( List<int[]> limit : period.limits )
			{
				for( int[] masks : limit )
				{
					// Bit n is tested for value n. Hour 9 needs 512 (1<<9). Monday to Friday is
					// 1..5, so the mask is 62, and bit 0 of the weekday mask is never tested.
					if( bit( masks[0], time.getHour() ) && bit( masks[1], time.getDayOfWeek().getValue() )
						&& bit( masks[2], time.getDayOfMonth() ) && bit( masks[3], time.getMonthValue() ) )
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	private static boolean bit( int mask, int n )
	{
		// n reaches 31 for day 31. 1<<31 is the int sign bit, and the & test still works.
		return ( mask & ( 1 << n ) ) != 0;
	}

	private static LocalDate date( String[] dates, int index )
	{
		// "any" is compared before trim, so it must appear without spaces.
		if( dates.length <= index || dates[index].isBlank() || "any".equals( dates[index] ) )
		{
			return null;
		}
		return LocalDate.parse( dates[index].trim(), DATE );
	}

	private static class LimitPeriod
	{
		final LocalDate from;
		final LocalDate to;
		final List<List<int[]>> limits = new ArrayList<>();

		LimitPeriod( LocalDate from, LocalDate to )
		{
			this.from = from;
			this.to = to;
		}
	}
}
