/*
 * Keeps a history of when automatic payment is allowed for a contract in a module, in
 * contract_autopayment. Each row is opened with date1/uid1 and later closed by filling date2/uid2.
 * setEnabled inserts a row only when isEnabled finds no open one, and closes only open rows, so
 * the history is a chain of intervals. Reads go through the inherited get and listImpl helpers,
 * and getFromRS turns each row into a ContractAutopayment with user names looked up in UserMap.
 * Writes go only through setEnabled, because updateImpl refuses.
 */
package ru.seltevo.bgbilling.kernel.contract.autopayment.server.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import ru.seltevo.bgbilling.common.dao.AbstractIdDao;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.ContractAutopayment;
import ru.seltevo.bgbilling.kernel.module.common.bean.User;
import ru.seltevo.bgbilling.server.util.UserMap;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.model.PeriodWithTime;
import ru.seltevo.common.model.SearchResult;

/**
 * Разрешение автоплатежа договору в модуле (contract_autopayment): запись с date1/uid1 - кто и
 * когда разрешил, date2/uid2 - кто и когда запретил (NULL - разрешён сейчас).
 */
public class ContractAutopaymentDao
	extends AbstractIdDao<ContractAutopayment>
{
	public ContractAutopaymentDao( Connection con )
	{
		super( con, "contract_autopayment" );
	}

	/**
	 * Static shortcut that builds a DAO on the given connection just for one check.
	 */
	public static boolean isContractAutopaymentEnabled( Connection con, int moduleId, int contractId )
		throws SQLException
	{
		return new ContractAutopaymentDao( con ).isEnabled( moduleId, contractId );
	}

	/**
	 * История разрешений договора в модуле (contractId 0 и меньше - всех договоров), пересекающаяся
	 * с периодом searchResult, по его странице и сортировке ("date:0" - по дате разрешения).
	 */
	public void searchContractAutopayment( SearchResult<ContractAutopayment> searchResult, int moduleId, int contractId )
		throws SQLException
	{
		List<Object> params = new ArrayList<>();
		String filter = "mid=?";
		params.add( moduleId );
		if( contractId > 0 )
		{
			filter += " AND cid=?";
			params.add( contractId );
		}
		// Overlap test: a record is included if it opened before the day after the period end and
		// was not closed before the period start. For example, a period ending 31 March gives
		// date1 < 1 April, so a record opened on 31 March at 23:59 is included.
		if( searchResult.getPeriod() != null && searchResult.getPeriod().getDateTo() != null )
		{
			filter += " AND date1<?";
			params.add( TimeUtils.convertLocalDateToSqlDate( searchResult.getPeriod().getLocalDateTo().plusDays( 1 ) ) );
		}
		if( searchResult.getPeriod() != null && searchResult.getPeriod().getDateFrom() != null )
		{
			// Open records, with date2 NULL, always pass this condition.
			filter += " AND (date2 IS NULL OR date2>=?)";
			params.add( TimeUtils.convertDateToSqlDate( searchResult.getPeriod().getDateFrom() ) );
		}
		// Only the sort key "date" maps to a column, date1. An empty mapping falls back to newest
		// first, with id breaking ties between records made at the same moment.
		String orderBy = getSQLOrderFields( searchResult.getSort(), Map.of( "date", "date1" ) );
		searchResult.setList( listImpl( new ListParams().setFilter( filter ).setOrderBy( orderBy.isEmpty() ? "date1 DESC, id DESC" : orderBy )
			.setPage( searchResult.getPage() ).setParams( params.toArray() ) ) );
	}

	/**
	 * Разрешён ли автоплатёж договору в модуле сейчас.
	 */
	public boolean isEnabled( int moduleId, int contractId )
		throws SQLException
	{
		return get( "mid=? AND cid=? AND date2 IS NULL", moduleId, contractId ) != null;
	}

	/**
	 * Разрешает (новая запись) или запрещает (закрывает открытую запись) автоплатёж договору от имени
	 * пользователя userId.
	 *
	 * @return true, если разрешение изменено, false - оно уже такое
	 */
	public boolean setEnabled( int moduleId, int contractId, boolean enabled, int userId )
		throws SQLException
	{
		// Nothing is written when the requested state already holds, so repeated calls neither add
		// rows nor close a record twice.
		if( enabled == isEnabled( moduleId, contractId ) )
		{
			return false;
		}
		String query = enabled ? "INSERT INTO contract_autopayment (mid, cid, date1, uid1) VALUES (?, ?, NOW(), ?)"
			: "UPDATE contract_autopayment SET date2=NOW(), uid2=? WHERE mid=? AND cid=? AND date2 IS NULL";
		try( PreparedStatement ps = con.prepareStatement( query ) )
		{
			// The two statements put their placeholders in different orders. INSERT takes mid,
			// cid, uid as 1, 2, 3, while UPDATE takes uid2, mid, cid as 1, 2, 3; each ternary
			// picks the index for the chosen statement.
			ps.setInt( enabled ? 1 : 2, moduleId );
			ps.setInt( enabled ? 2 : 3, contractId );
			ps.setInt( enabled ? 3 : 1, userId );
			ps.executeUpdate();
		}
		return true;
	}

	/**
	 * Записи меняются только через {@link #setEnabled}.
	 */
	@Override
	protected void updateImpl( ContractAutopayment item )
	{
		throw new UnsupportedOperationException();
	}

	@Override
	protected ContractAutopayment getFromRS( ResultSet rs )
		throws SQLException
	{
		// getInt yields 0 for the NULL uid2 of an open record, and the check in the return
		// statement turns that into a null name.
		int userFromId = rs.getInt( "uid1" );
		int userToId = rs.getInt( "uid2" );
		ContractAutopayment result = new ContractAutopayment( rs.getInt( "id" ) )
			.setModuleId( rs.getInt( "mid" ) )
			.setContractId( rs.getInt( "cid" ) )
			.setPeriod( new PeriodWithTime( TimeUtils.convertTimestampToDate( rs.getTimestamp( "date1" ) ),
				TimeUtils.convertTimestampToDate( rs.getTimestamp( "date2" ) ) ) )
			.setUserFromId( userFromId )
			.setUserToId( userToId );
		return result.setUserFromName( userName( userFromId ) ).setUserToName( userToId > 0 ? userName( userToId ) : null );
	}

	private static String userName( int userId )
	{
		// A user missing from UserMap gets a placeholder built from its id: id 15 gives "???
		// [#15]".
		return Optional.ofNullable( UserMap.getUser( userId ) ).map( User::getName ).orElse( "??? [#" + userId + "]" );
	}
}
