/*
 * Loads and saves the activation modes of one tariff option on a caller-supplied connection.
 * Reading joins the charge type title and can limit modes to those valid on a date. Saving
 * replaces the option's set of modes in two steps: rows not kept are deleted, then each given mode
 * is updated or inserted with the shared FIELDS list. FIELDS, the binding loop and getFromRS cover
 * the same columns and must change together.
 */
package ru.seltevo.bgbilling.kernel.tariff.option.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.TariffOptionActivateMode;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;

/**
 * Режимы активации тарифных опций (таблица tariff_option_activate_mode).
 */
public class TariffOptionActivateModeDao
{
	/**
	 * Used after SET for both INSERT and UPDATE; the binding order in the save loop follows this
	 * list exactly.
	 */
	private static final String FIELDS = "title=?, option_id=?, period_mode=?, period_col=?, activate_period=?, deactivation_mode=?, "
										 + "charge_type_id=?, charge_summa=?, charge_proportional=?, date1=?, date2=?, reactivation_mode=?, delete_mode=?, delete_charge_mode=?";

	private final Connection con;

	public TariffOptionActivateModeDao( Connection con )
	{
		this.con = con;
	}

	/**
	 * @param date дата, на которую режим действует; null - все режимы опции
	 */
	public List<TariffOptionActivateMode> getOptionActivateModeList( int optionId, Date date )
		throws BGException
	{
		List<TariffOptionActivateMode> result = new ArrayList<>();
		// Both date bounds are inclusive, and a null bound is open on that side.
		String query = "SELECT m.*, ct.title AS charge_type_title FROM tariff_option_activate_mode AS m"
					   + " LEFT JOIN contract_charge_types AS ct ON ct.id=m.charge_type_id WHERE m.option_id=?"
					   + ( date != null ? " AND (m.date1 IS NULL OR m.date1<=?) AND (m.date2 IS NULL OR m.date2>=?)" : "" ) + " ORDER BY m.id";
		try( PreparedStatement ps = con.prepareStatement( query ) )
		{
			ps.setInt( 1, optionId );
			if( date != null )
			{
				// The same date is bound to both range placeholders.
				ps.setDate( 2, TimeUtils.convertDateToSqlDate( date ) );
				ps.setDate( 3, TimeUtils.convertDateToSqlDate( date ) );
			}
			try( ResultSet rs = ps.executeQuery() )
			{
				while( rs.next() )
				{
					result.add( getFromRS( rs ) );
				}
			}
		}
		catch( SQLException ex )
		{
			// SQL errors are wrapped in BGException here, while the save method passes
			// SQLException through.
			throw new BGException( ex );
		}
		return result;
	}

	/**
	 * Приводит режимы опции к списку: режимы не из списка удаляются, новые (код меньше 1) добавляются.
	 */
	public void updateTariffOptionActivateModeList( int optionId, List<TariffOptionActivateMode> modeList )
		throws SQLException
	{
		// Ids of existing modes, those above 0, are joined into a literal list built from ints, so
		// only numbers enter the SQL text; if no mode is kept, every mode of the option is
		// deleted.
		String keep = modeList.stream().filter( m -> m.getId() > 0 ).map( m -> String.valueOf( m.getId() ) ).collect( Collectors.joining( "," ) );
		// Deletion must run before the inserts; in the reverse order new rows, whose ids are not
		// in keep, would be removed as well.
		try( PreparedStatement ps = con.prepareStatement( "DELETE FROM tariff_option_activate_mode WHERE option_id=?" + ( keep.isEmpty() ? "" : " AND id NOT IN (" + keep + ")" ) ) )
		{
			ps.setInt( 1, optionId );
			ps.executeUpdate();
		}
		for( TariffOptionActivateMode mode : modeList )
		{
			// An id below 1 marks a new mode.
			boolean insert = mode.getId() < 1;
			String query = ( insert ? "INSERT INTO tariff_option_activate_mode SET " : "UPDATE tariff_option_activate_mode SET " ) + FIELDS
						   + ( insert ? "" : " WHERE id=?" );
			try( PreparedStatement ps = con.prepareStatement( query, Statement.RETURN_GENERATED_KEYS ) )
			{
				int index = 1;
				ps.setString( index++, mode.getTitle() );
				ps.setInt( index++, optionId );
				ps.setInt( index++, mode.getPeriodMode() );
				ps.setInt( index++, mode.getPeriodCol() );
				ps.setString( index++, mode.getActivatePeriod() );
				ps.setInt( index++, mode.getDeactivationMode() );
				ps.setInt( index++, mode.getChargeTypeId() );
				ps.setBigDecimal( index++, mode.getChargeSumma() );
				ps.setBoolean( index++, mode.isChargeProportional() );
				ps.setDate( index++, TimeUtils.convertDateToSqlDate( mode.getDateFrom() ) );
				ps.setDate( index++, TimeUtils.convertDateToSqlDate( mode.getDateTo() ) );
				ps.setInt( index++, mode.getReactivationMode() );
				ps.setInt( index++, mode.getDeleteMode() );
				ps.setInt( index++, mode.getDeleteChargeMode() );
				if( !insert )
				{
					// After the 14 fields index is 15, which is the WHERE id placeholder.
					ps.setInt( index, mode.getId() );
				}
				ps.executeUpdate();
				if( insert )
				{
					// The generated id is written back so a later save updates this mode instead
					// of inserting it again.
					mode.setId( ServerUtils.lastInsertId( ps ) );
				}
				// Every saved mode is tied to this option, even one that carried another option
				// id.
				mode.setOptionId( optionId );
			}
		}
	}

	private TariffOptionActivateMode getFromRS( ResultSet rs )
		throws SQLException
	{
		TariffOptionActivateMode mode = new TariffOptionActivateMode();
		mode.setId( rs.getInt( "id" ) );
		mode.setTitle( rs.getString( "title" ) );
		mode.setOptionId( rs.getInt( "option_id" ) );
		mode.setPeriodMode( rs.getInt( "period_mode" ) );
		mode.setPeriodCol( rs.getInt( "period_col" ) );
		mode.setActivatePeriod( rs.getString( "activate_period" ) );
		mode.setDeactivationMode( rs.getInt( "deactivation_mode" ) );
		mode.setChargeTypeId( rs.getInt( "charge_type_id" ) );
		mode.setChargeTypeTitle( rs.getString( "charge_type_title" ) );
		mode.setChargeSumma( rs.getBigDecimal( "charge_summa" ) );
		mode.setChargeProportional( rs.getBoolean( "charge_proportional" ) );
		mode.setDateFrom( TimeUtils.convertSqlDateToDate( rs.getDate( "date1" ) ) );
		mode.setDateTo( TimeUtils.convertSqlDateToDate( rs.getDate( "date2" ) ) );
		mode.setReactivationMode( rs.getInt( "reactivation_mode" ) );
		mode.setDeleteMode( rs.getInt( "delete_mode" ) );
		mode.setDeleteChargeMode( rs.getInt( "delete_charge_mode" ) );
		return mode;
	}
}
