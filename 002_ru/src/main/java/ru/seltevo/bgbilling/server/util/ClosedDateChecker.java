package ru.seltevo.bgbilling.server.util;

import java.util.Calendar;
import java.util.Date;

import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

/**
 * Закрытый период: операции с датой по дату закрытия включительно (настройка сервера
 * close.period.date, dd.MM.yyyy) нельзя создавать, переносить и удалять. Пользователи из настройки
 * close.period.ignore.users (все действия) или close.period.ignore.&lt;действие&gt;.users (коды через
 * запятую) работают в закрытом периоде без проверки.
 */
public class ClosedDateChecker
{
	/**
	 * @param action действие, например ActionUpdateContractCharge
	 * @return дата закрытия периода или null, если для этого действия и пользователя проверки нет
	 */
	public static Calendar getClosePeriodDateIfChecking( String action, int moduleId, int userId )
	{
		Setup setup = Setup.getSetup();
		// A null date (setting missing or not parsed) turns the check off for every user and
		// action.
		Date closedDate = TimeUtils.convertStringToDate( setup.get( "close.period.date", "" ) );
		// The list for all actions is checked first, then the list for this action, e.g.
		// close.period.ignore.ActionUpdateContractCharge.users. Either one exempts the user.
		if( closedDate == null
			|| Utils.toIntegerSet( setup.get( "close.period.ignore.users", "" ) ).contains( userId )
			|| Utils.toIntegerSet( setup.get( "close.period.ignore." + action + ".users", "" ) ).contains( userId ) )
		{
			return null;
		}
		return TimeUtils.convertDateToCalendar( closedDate );
	}

	/**
	 * Удалять операцию с датой в закрытом периоде нельзя.
	 */
	public static void checkDatesForDelete( Calendar closedDate, Date date )
		throws BGMessageException
	{
		check( closedDate, date );
	}

	/**
	 * Новую дату операции и прежнюю (null - операция новая) в закрытом периоде менять нельзя.
	 */
	public static void checkDatesForUpdate( Calendar closedDate, Date oldDate, Date newDate )
		throws BGMessageException
	{
		check( closedDate, oldDate );
		check( closedDate, newDate );
	}

	/**
	 * Границу периода можно изменить, только если ни прежнее, ни новое её значение не в закрытом
	 * периоде (null - граница не задана).
	 */
	public static void checkDatesForUpdate( Calendar closedDate, Date dateFromOld, Date dateToOld, Date dateFrom, Date dateTo )
		throws BGMessageException
	{
		// A bound that stays on the same day is not checked, so the other bound can still be moved
		// while this one lies in the closed period. A changed bound is checked at both its old and
		// new value.
		if( !sameDay( dateFromOld, dateFrom ) )
		{
			check( closedDate, dateFromOld );
			check( closedDate, dateFrom );
		}
		if( !sameDay( dateToOld, dateTo ) )
		{
			check( closedDate, dateToOld );
			check( closedDate, dateTo );
		}
	}

	private static void check( Calendar closedDate, Date date )
		throws BGMessageException
	{
		// A null date means no date and always passes. Otherwise it fails unless the date is after
		// the close date, so the close date itself is closed.
		if( date != null && !TimeUtils.dateBefore( closedDate.getTime(), date ) )
		{
			throw new BGMessageException( "Дата " + TimeUtils.formatDate( date ) + " в закрытом периоде (по "
				+ TimeUtils.formatDate( closedDate ) + " включительно)" );
		}
	}

	private static boolean sameDay( Date date1, Date date2 )
	{
		// Two nulls count as the same day. Null against a date counts as a change.
		return date1 == null ? date2 == null : date2 != null && TimeUtils.dateInRange( date1, date2, date2 );
	}
}
