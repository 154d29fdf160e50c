/*
 * Maps tariff options to rows of tariff_option through the generic id DAO, which gets the table
 * name and uses FIELDS, updateImpl and getFromRS for saving and reading. Sets of ids, such as
 * dependencies, incompatibilities, labels and tariff ids, are written as text by ids and read back
 * with Utils.toIntegerSet. Listing filters by group and the no_used flag, or by validity on a
 * date.
 */
package ru.seltevo.bgbilling.kernel.tariff.option.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;

import ru.seltevo.bgbilling.common.dao.AbstractIdDao;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.TariffOption;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

/**
 * Тарифные опции (таблица tariff_option); наборы кодов хранятся строками через запятую.
 */
public class TariffOptionDao
	extends AbstractIdDao<TariffOption>
{
	/**
	 * The order here is the order of the set calls in updateImpl.
	 */
	private static final List<String> FIELDS = Arrays.asList( "title", "comment", "config", "description", "date1", "date2", "group_id",
		"hide_for_web", "hide_for_contract_groups_mode", "hide_for_contract_labels", "contract_labels", "depends", "incompatible",
		"tariff_ids", "no_used" );

	public TariffOptionDao( Connection con )
	{
		super( con, "tariff_option" );
	}

	/**
	 * @param groupId группа опций; пустая - все группы
	 * @param showNoUsed показывать и неиспользуемые опции
	 */
	public List<TariffOption> list( String groupId, boolean showNoUsed )
		throws SQLException
	{
		boolean group = Utils.notBlankString( groupId );
		// With showNoUsed the filter starts with a literal true so the group condition can still
		// be joined with AND; example: group "2" with showNoUsed false gives no_used=0 AND
		// group_id=?.
		String filter = ( showNoUsed ? "true" : "no_used=0" ) + ( group ? " AND group_id=?" : "" );
		// The group argument is passed only when its placeholder is present.
		return group ? list( filter, "title", groupId ) : list( filter, "title" );
	}

	/**
	 * Опции, действующие на дату.
	 */
	public List<TariffOption> list( Date date )
		throws SQLException
	{
		// The day is bound twice, once per placeholder; both bounds are inclusive, and a null
		// bound is open.
		java.sql.Date day = TimeUtils.convertDateToSqlDate( date );
		return list( "(date1 IS NULL OR date1<=?) AND (date2 IS NULL OR date2>=?)", "title", day, day );
	}

	@Override
	protected void updateImpl( TariffOption option )
		throws SQLException
	{
		try( PreparedStatement ps = prepareStatement( option, FIELDS ) )
		{
			int index = 1;
			ps.setString( index++, option.getTitle() );
			ps.setString( index++, option.getComment() );
			ps.setString( index++, option.getConfig() );
			ps.setString( index++, option.getDescription() );
			ps.setDate( index++, TimeUtils.convertDateToSqlDate( option.getDateFrom() ) );
			ps.setDate( index++, TimeUtils.convertDateToSqlDate( option.getDateTo() ) );
			// A null group id goes through maskNull instead of being stored as SQL NULL.
			ps.setString( index++, Utils.maskNull( option.getGroupId() ) );
			ps.setBoolean( index++, option.isHideForWeb() );
			ps.setInt( index++, option.getHideForContractGroupsMode() );
			ps.setString( index++, ids( option.getHideForContractLabels() ) );
			ps.setString( index++, ids( option.getContractLabels() ) );
			ps.setString( index++, ids( option.getDepends() ) );
			ps.setString( index++, ids( option.getIncompatible() ) );
			ps.setString( index++, ids( option.getTariffIdSet() ) );
			ps.setBoolean( index++, option.isNoUsed() );
			// After the 15 fields index is 16, and it is handed to executeUpdate with the
			// statement.
			executeUpdate( option, index, ps );
		}
	}

	@Override
	protected TariffOption getFromRS( ResultSet rs )
		throws SQLException
	{
		return new TariffOption()
			.setId( rs.getInt( "id" ) )
			.setTitle( rs.getString( "title" ) )
			.setComment( rs.getString( "comment" ) )
			.setConfig( rs.getString( "config" ) )
			.setDescription( rs.getString( "description" ) )
			.setDateFrom( TimeUtils.convertSqlDateToDate( rs.getDate( "date1" ) ) )
			.setDateTo( TimeUtils.convertSqlDateToDate( rs.getDate( "date2" ) ) )
			.setGroupId( rs.getString( "group_id" ) )
			.setHideForWeb( rs.getBoolean( "hide_for_web" ) )
			.setHideForContractGroupsMode( rs.getInt( "hide_for_contract_groups_mode" ) )
			.setHideForContractLabels( Utils.toIntegerSet( rs.getString( "hide_for_contract_labels" ) ) )
			.setContractLabels( Utils.toIntegerSet( rs.getString( "contract_labels" ) ) )
			.setDepends( Utils.toIntegerSet( rs.getString( "depends" ) ) )
			.setIncompatible( Utils.toIntegerSet( rs.getString( "incompatible" ) ) )
			.setTariffIdSet( Utils.toIntegerSet( rs.getString( "tariff_ids" ) ) )
			.setNoUsed( rs.getBoolean( "no_used" ) );
	}

	private static String ids( Set<Integer> ids )
	{
		// A null set is written as empty text, not as SQL NULL.
		return ids == null ? "" : Utils.toString( ids );
	}
}
