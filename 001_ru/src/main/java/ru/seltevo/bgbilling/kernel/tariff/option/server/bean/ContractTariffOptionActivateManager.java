/*
 * Handles a contract's tariff options through their lifecycle. Activation checks availability, may
 * create a charge and inserts the row. Deactivation sets an end time, reactivation rebuilds the
 * end from the mode, and deletion removes the row and possibly its charge. The activation mode id
 * stored on each row, read through getModeAndCharge, drives every rule after activation. Period
 * arithmetic is done on LocalDateTime in the JVM default zone by begin, end, truncate and plus,
 * and is converted back to Date for storage.
 */
package ru.seltevo.bgbilling.kernel.tariff.option.server.bean;

import java.math.BigDecimal;
import java.sql.Connection;
import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Charge;
import ru.seltevo.bgbilling.kernel.contract.balance.common.service.ChargeService;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.ContractTariffOption;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.ContractTariffOptionData;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.TariffOption;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.TariffOptionActivateMode;
import ru.seltevo.bgbilling.kernel.tariff.option.common.service.TariffOptionService;
import ru.seltevo.common.worker.ThreadContext;

/**
 * Активация, деактивация, повторная активация и удаление опций договора по режимам активации.
 */
public class ContractTariffOptionActivateManager
{
	/**
	 * Both DAOs are built on the constructor's connection, so they see each other's uncommitted
	 * changes on it.
	 */
	private final ContractTariffOptionDao dao;
	private final TariffOptionActivateModeDao modeDao;

	public ContractTariffOptionActivateManager( Connection con )
	{
		this.dao = new ContractTariffOptionDao( con );
		this.modeDao = new TariffOptionActivateModeDao( con );
	}

	/**
	 * Подключает опцию, доступную договору сейчас, в режиме data.modeId: период - заданный в data или по режиму,
	 * сумма - заданная в data или режима; ненулевая сумма списывается расходом типа режима.
	 * @return код опции договора
	 */
	public int activateOptionWhithSumAndPeriod( TariffOptionService service, int userId, ContractTariffOptionData data )
		throws Exception
	{
		Date now = new Date();
		// Only options offered to this contract right now can be activated; an id outside that
		// list fails with a user message.
		List<TariffOption> available = service.tariffOptionListAvailable( data.getContractId(), now, null, true, data.isWeb(), false );
		TariffOption option = available.stream().filter( o -> o.getId() == data.getOptionId() ).findFirst()
			.orElseThrow( () -> new BGMessageException( "Опция недоступна для активации на договоре" ) );
		// The mode must be one of this option's own modes, not just any existing mode.
		TariffOptionActivateMode mode = option.getActivateModeList().stream().filter( m -> m.getId() == data.getModeId() ).findFirst()
			.orElseThrow( () -> new BGMessageException( "Режим активации опции не найден" ) );

		LocalDateTime from;
		LocalDateTime to;
		// An explicit start is cut to midnight, and an explicit end is cut to midnight and moved
		// one day on, so the end day is included: an end of 10 March 15:00 becomes 11 March 00:00.
		if( data.getPeriod() != null && data.getPeriod().getDateFrom() != null )
		{
			from = local( data.getPeriod().getDateFrom() ).truncatedTo( ChronoUnit.DAYS );
			to = data.getPeriod().getDateTo() != null ? local( data.getPeriod().getDateTo() ).truncatedTo( ChronoUnit.DAYS ).plusDays( 1 ) : null;
		}
		else
		{
			// Otherwise the period mode is decoded into an array whose elements 0, 1 and 2 serve
			// as the interval field, the begin rule and the end rule; a periodCol of 0 or less
			// leaves the option open-ended.
			int[] m = TariffOptionActivateMode.mode( mode.getPeriodMode() );
			from = begin( LocalDateTime.now().truncatedTo( ChronoUnit.MINUTES ), m[0], m[1] );
			to = mode.getPeriodCol() > 0 ? end( from, m[0], m[2], mode.getPeriodCol() ) : null;
		}

		// A sum in data overrides the mode's sum even when it is zero; a null or zero sum, or a
		// mode without a charge type, creates no charge, and chargeId stays 0.
		BigDecimal sum = data.getChargeSum() != null ? data.getChargeSum() : mode.getChargeSumma();
		int chargeId = 0;
		if( sum != null && sum.signum() != 0 && mode.getChargeTypeId() > 0 )
		{
			Charge charge = new Charge().setContractId( data.getContractId() ).setTypeId( mode.getChargeTypeId() ).setDate( now )
				.setSum( sum ).setUserId( userId ).setComment( "Активация опции \"" + option.getTitle() + "\"" );
			// The charge is created before the option row, and its id is stored on the row so
			// deleteOption can find it later.
			chargeId = chargeService().chargeUpdate( charge );
		}

		ContractTariffOption contractOption = new ContractTariffOption().setContractId( data.getContractId() ).setOptionId( option.getId() )
			.setTimeFrom( date( from ) ).setTimeTo( to != null ? date( to ) : null ).setSumma( sum );
		// add writes the generated id back into contractOption, which is why getId is read only
		// after it.
		dao.add( contractOption, mode.getId(), chargeId, userId );
		return contractOption.getId();
	}

	/**
	 * Отключает опцию договора: по режиму деактивации - сейчас или в конце текущего часа, дня, недели, месяца, года
	 * действия; не позже её окончания.
	 */
	public void deactivateOption( int userId, int contractId, int contractOptionId )
		throws Exception
	{
		ContractTariffOption option = get( contractId, contractOptionId );
		Date now = new Date();
		// An option whose end is now or earlier can't be deactivated; open-ended options can.
		if( option.getTimeTo() != null && !option.getTimeTo().after( now ) )
		{
			throw new BGMessageException( "Опция уже не действует" );
		}
		// If the stored mode id no longer matches any of the option's modes, mode is null and the
		// option ends at the current minute.
		TariffOptionActivateMode mode = mode( option, dao.getModeAndCharge( contractOptionId )[0] );
		LocalDateTime end = LocalDateTime.now().truncatedTo( ChronoUnit.MINUTES );
		// Each deactivation mode maps to an interval field; any other value gives 0, which means
		// ending now.
		int field = switch( mode != null ? mode.getDeactivationMode() : TariffOptionActivateMode.DEACTIVATE_MODE_NOW )
		{
			case TariffOptionActivateMode.DEACTIVATE_MODE_HOUR -> TariffOptionActivateMode.MODE_FIELD_HOUR;
			case TariffOptionActivateMode.DEACTIVATE_MODE_DAY -> TariffOptionActivateMode.MODE_FIELD_DAY;
			case TariffOptionActivateMode.DEACTIVATE_MODE_WEEK -> TariffOptionActivateMode.MODE_FIELD_WEEK;
			case TariffOptionActivateMode.DEACTIVATE_MODE_MONTH -> TariffOptionActivateMode.MODE_FIELD_MONTH;
			case TariffOptionActivateMode.DEACTIVATE_MODE_YEAR -> TariffOptionActivateMode.MODE_FIELD_YEAR;
			default -> 0;
		};
		if( field > 0 )
		{
			// The start of the next interval is the end of the current one: deactivating at 14:37
			// in hour mode gives 15:00.
			end = begin( end, field, TariffOptionActivateMode.MODE_BEGIN_NEXT );
		}
		Date timeTo = date( end );
		// The new end never goes past an end the option already has.
		if( option.getTimeTo() != null && option.getTimeTo().before( timeTo ) )
		{
			timeTo = option.getTimeTo();
		}
		// For an option not yet started the end is set to its start, so the period becomes empty
		// instead of reversed.
		if( option.getTimeFrom().after( timeTo ) )
		{
			timeTo = option.getTimeFrom();
		}
		// now is saved as the deactivation time, which is what reactivateOption checks for.
		dao.setTimeTo( contractOptionId, timeTo, now );
	}

	/**
	 * Отменяет отключение опции, если её режим разрешает повторную активацию.
	 */
	public void reactivateOption( int userId, int contractId, int contractOptionId )
		throws Exception
	{
		ContractTariffOption option = get( contractId, contractOptionId );
		// Only an option with a deactivation time can be reactivated.
		if( option.getDeactivatedTime() == null )
		{
			throw new BGMessageException( "Опция не отключалась" );
		}
		TariffOptionActivateMode mode = mode( option, dao.getModeAndCharge( contractOptionId )[0] );
		// A missing mode refuses reactivation, the same as a mode that forbids it.
		if( mode == null || mode.getReactivationMode() != TariffOptionActivateMode.REACTIVATE_MODE_ON )
		{
			throw new BGMessageException( "Режим активации опции не допускает повторной активации" );
		}
		if( option.getTimeTo() != null && !option.getTimeTo().after( new Date() ) )
		{
			throw new BGMessageException( "Опция уже не действует" );
		}
		// окончание по режиму активации от начала действия
		int[] m = TariffOptionActivateMode.mode( mode.getPeriodMode() );
		// m[0] and m[2] serve as the interval field and the end rule, as in activation; a
		// periodCol of 0 or less makes the option open-ended again.
		Date timeTo = mode.getPeriodCol() > 0 ? date( end( local( option.getTimeFrom() ), m[0], m[2], mode.getPeriodCol() ) ) : null;
		// Passing null clears the deactivation time, so a second reactivation is refused until the
		// next deactivation.
		dao.setTimeTo( contractOptionId, timeTo, null );
	}

	/**
	 * Удаляет опцию договора, если режим её активации разрешает удаление (покупателю - только в режиме
	 * "администратором и покупателем"). Расход за активацию удаляется, если режим не велит его списывать.
	 */
	public void deleteOption( int userId, int contractId, int contractOptionId, boolean customer )
		throws Exception
	{
		ContractTariffOption option = get( contractId, contractOptionId );
		int[] modeAndCharge = dao.getModeAndCharge( contractOptionId );
		TariffOptionActivateMode mode = mode( option, modeAndCharge[0] );
		// A missing mode is treated as forbidding deletion.
		int deleteMode = mode != null ? mode.getDeleteMode() : TariffOptionActivateMode.DELETE_MODE_OFF;
		if( deleteMode == TariffOptionActivateMode.DELETE_MODE_OFF
			|| ( customer && deleteMode != TariffOptionActivateMode.DELETE_MODE_ADMIN_AND_CUSTOMER ) )
		{
			throw new BGMessageException( "Режим активации опции не допускает её удаления" );
		}
		// started is true when the start is now or earlier.
		boolean started = !option.getTimeFrom().after( new Date() );
		int chargeMode = mode.getDeleteChargeMode();
		// The charge is kept only when the charge mode matches the option's state, before-start
		// mode with the option not started or after-start mode with it started; any other mode
		// value deletes it.
		boolean keepCharge = ( chargeMode == TariffOptionActivateMode.DELETE_CHARGE_MODE_BEFORE_START && !started )
							 || ( chargeMode == TariffOptionActivateMode.DELETE_CHARGE_MODE_AFTER_START && started );
		// A charge id of 0 means activation created no charge.
		if( modeAndCharge[1] > 0 && !keepCharge )
		{
			// The charge is removed before the row, so if removal throws, the option row stays.
			chargeService().chargeDelete( contractId, modeAndCharge[1] );
		}
		dao.delete( contractOptionId );
	}

	private ContractTariffOption get( int contractId, int contractOptionId )
		throws Exception
	{
		// A null row means the id is unknown for this contract, which is reported as a user
		// message.
		ContractTariffOption option = dao.get( contractId, contractOptionId );
		if( option == null )
		{
			throw new BGMessageException( "Опция договора не найдена" );
		}
		return option;
	}

	private TariffOptionActivateMode mode( ContractTariffOption option, int modeId )
		throws Exception
	{
		// Loads the option's modes with no date filter and picks by id, so a mode outside its date
		// range still applies to rows already created with it.
		return modeDao.getOptionActivateModeList( option.getOptionId(), null ).stream().filter( m -> m.getId() == modeId ).findFirst().orElse( null );
	}

	private static ChargeService chargeService()
		throws Exception
	{
		// Looks up ChargeService from the ServerContext of the current thread on each call.
		return ThreadContext.get( ServerContext.class ).getService( ChargeService.class, 0 );
	}

	/**
	 * Начало действия: сейчас, с начала текущего интервала, со следующего интервала или со следующего часа.
	 */
	static LocalDateTime begin( LocalDateTime now, int field, int begin )
	{
		// Example for the day field at 14:37 on 10 March: current gives 10 March 00:00, next gives
		// 11 March 00:00, next hour gives 15:00, and any other rule keeps 14:37.
		LocalDateTime start = truncate( now, field );
		return switch( begin )
		{
			case TariffOptionActivateMode.MODE_BEGIN_CURRENT -> start;
			case TariffOptionActivateMode.MODE_BEGIN_NEXT -> plus( start, field, 1 );
			case TariffOptionActivateMode.MODE_BEGIN_NEXT_HOUR -> now.truncatedTo( ChronoUnit.HOURS ).plusHours( 1 );
			default -> now;
		};
	}

	/**
	 * Окончание действия через count интервалов; с точностью до конца - до конца интервала, в который оно попало.
	 */
	static LocalDateTime end( LocalDateTime from, int field, int end, int count )
	{
		// Example for the month field from 15 Jan 10:00 with count 1: this gives 15 Feb 10:00,
		// which is not a month start, so rounding makes it 1 Mar 00:00; without rounding 15 Feb
		// 10:00 is returned.
		LocalDateTime to = plus( from, field, count );
		if( end == TariffOptionActivateMode.MODE_END_ROUNDED && !truncate( to, field ).equals( to ) )
		{
			to = plus( truncate( to, field ), field, 1 );
		}
		return to;
	}

	private static LocalDateTime truncate( LocalDateTime time, int field )
	{
		return switch( field )
		{
			case TariffOptionActivateMode.MODE_FIELD_HOUR -> time.truncatedTo( ChronoUnit.HOURS );
			case TariffOptionActivateMode.MODE_FIELD_DAY -> time.truncatedTo( ChronoUnit.DAYS );
			// A week starts on Monday at 00:00; an unknown field truncates only to minutes.
			case TariffOptionActivateMode.MODE_FIELD_WEEK -> time.truncatedTo( ChronoUnit.DAYS ).with( TemporalAdjusters.previousOrSame( DayOfWeek.MONDAY ) );
			case TariffOptionActivateMode.MODE_FIELD_MONTH -> time.truncatedTo( ChronoUnit.DAYS ).withDayOfMonth( 1 );
			case TariffOptionActivateMode.MODE_FIELD_YEAR -> time.truncatedTo( ChronoUnit.DAYS ).withDayOfYear( 1 );
			default -> time.truncatedTo( ChronoUnit.MINUTES );
		};
	}

	private static LocalDateTime plus( LocalDateTime time, int field, int count )
	{
		// An unknown field counts minutes; plusMonths clamps the day, so 31 Jan plus one month
		// gives the last day of February.
		return switch( field )
		{
			case TariffOptionActivateMode.MODE_FIELD_HOUR -> time.plusHours( count );
			case TariffOptionActivateMode.MODE_FIELD_DAY -> time.plusDays( count );
			case TariffOptionActivateMode.MODE_FIELD_WEEK -> time.plusWeeks( count );
			case TariffOptionActivateMode.MODE_FIELD_MONTH -> time.plusMonths( count );
			case TariffOptionActivateMode.MODE_FIELD_YEAR -> time.plusYears( count );
			default -> time.plusMinutes( count );
		};
	}

	private static LocalDateTime local( Date date )
	{
		// Both conversions use the JVM default zone, so stored instants follow the server's zone
		// setting.
		return LocalDateTime.ofInstant( date.toInstant(), ZoneId.systemDefault() );
	}

	private static Date date( LocalDateTime time )
	{
		return Date.from( time.atZone( ZoneId.systemDefault() ).toInstant() );
	}
}
