/*
 * Keeps contract reserves, each an amount set aside from the balance for an interval, until it is
 * closed through dt_close. getReserveList selects reserves overlapping a period for one contract,
 * and optionally its dependent subcontracts. getReserveSum totals the reserves in force at the
 * database's current time for a single contract. close stamps dt_close once. Inserts and updates
 * bind six columns through the inherited prepareStatement, and getFromRS maps rows back, including
 * the close time.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.server.dao;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.seltevo.bgbilling.common.dao.AbstractIdDao;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Reserve;
import ru.seltevo.bgbilling.kernel.contract.balance.server.util.BalanceUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.PeriodWithTime;

/**
 * Резервы договоров (contract_reserve): сумма, выделенная из баланса на период date1..date2 (date2
 * NULL - бессрочно), до закрытия (dt_close).
 */
public class ReserveDao
	extends AbstractIdDao<Reserve>
{
	public ReserveDao( Connection con )
	{
		super( con, "contract_reserve" );
	}

	/**
	 * Резервы договора, период которых пересекается с period (null - все).
	 *
	 * @param members 1 - с зависимыми субдоговорами
	 */
	public List<Reserve> getReserveList( int contractId, Period period, int members )
		throws SQLException
	{
		List<Object> params = new ArrayList<>();
		// BalanceUtils supplies the contract id and, when members is 1, the ids of its dependent
		// subcontracts.
		String filter = "cid IN (" + Utils.toString( BalanceUtils.getContractIds( con, contractId, members ) ) + ")";
		// Overlap test: a reserve qualifies if it started before the day after the period end and
		// did not end before the period start. For the period 1 to 31 March, this passes a reserve
		// from 15 February to 10 March and an open-ended one starting 31 March at 18:00, but not
		// one starting 1 April.
		if( period != null && period.getDateTo() != null )
		{
			filter += " AND date1<?";
			params.add( TimeUtils.convertLocalDateToSqlDate( period.getLocalDateTo().plusDays( 1 ) ) );
		}
		if( period != null && period.getDateFrom() != null )
		{
			filter += " AND (date2 IS NULL OR date2>=?)";
			params.add( TimeUtils.convertDateToSqlDate( period.getDateFrom() ) );
		}
		return listImpl( new ListParams().setFilter( filter ).setOrderBy( "date1, id" ).setParams( params.toArray() ) );
	}

	/**
	 * @return сумма действующих сейчас незакрытых резервов договора
	 */
	public BigDecimal getReserveSum( int contractId )
		throws SQLException
	{
		// Only reserves that are not closed, already started and not yet ended at the database's
		// NOW() are counted. A reserve whose date2 equals now is already left out. Only the given
		// contract counts, not its subcontracts.
		String query = "SELECT SUM(summa) FROM contract_reserve WHERE cid=? AND dt_close IS NULL AND date1<=NOW() AND (date2 IS NULL OR date2>NOW())";
		try( PreparedStatement ps = con.prepareStatement( query ) )
		{
			ps.setInt( 1, contractId );
			try( ResultSet rs = ps.executeQuery() )
			{
				// SUM over no rows returns NULL, which becomes zero, so a contract without
				// reserves gives 0.
				BigDecimal sum = rs.next() ? rs.getBigDecimal( 1 ) : null;
				return sum != null ? sum : BigDecimal.ZERO;
			}
		}
	}

	/**
	 * Закрывает резерв текущим временем; закрытый раньше не меняется.
	 *
	 * @return true, если резерв закрыт этим вызовом
	 */
	public boolean close( int reserveId )
		throws SQLException
	{
		// The dt_close IS NULL condition keeps an earlier close time, so a second call matches no
		// row and returns false. An unknown id also returns false.
		try( PreparedStatement ps = con.prepareStatement( "UPDATE contract_reserve SET dt_close=NOW() WHERE id=? AND dt_close IS NULL" ) )
		{
			ps.setInt( 1, reserveId );
			return ps.executeUpdate() > 0;
		}
	}

	@Override
	protected void updateImpl( Reserve reserve )
		throws SQLException
	{
		// Parameters 1 to 6 follow this column order, and 7 is passed on as the next free index.
		try( PreparedStatement ps = prepareStatement( reserve, Arrays.asList( "cid", "tid", "date1", "date2", "summa", "comment" ) ) )
		{
			PeriodWithTime period = reserve.getPeriod();
			ps.setInt( 1, reserve.getContractId() );
			ps.setInt( 2, reserve.getTypeId() );
			ps.setTimestamp( 3, TimeUtils.convertDateToTimestamp( period.getDateFrom() ) );
			ps.setTimestamp( 4, TimeUtils.convertDateToTimestamp( period.getDateTo() ) );
			ps.setBigDecimal( 5, reserve.getSum() );
			ps.setString( 6, Utils.maskNull( reserve.getComment() ) );
			executeUpdate( reserve, 7, ps );
		}
	}

	@Override
	protected Reserve getFromRS( ResultSet rs )
		throws SQLException
	{
		return new Reserve()
			.setId( rs.getInt( "id" ) )
			.setContractId( rs.getInt( "cid" ) )
			.setTypeId( rs.getInt( "tid" ) )
			.setPeriod( new PeriodWithTime( TimeUtils.convertTimestampToDate( rs.getTimestamp( "date1" ) ),
				TimeUtils.convertTimestampToDate( rs.getTimestamp( "date2" ) ) ) )
			.setDateClose( TimeUtils.convertTimestampToDate( rs.getTimestamp( "dt_close" ) ) )
			.setSum( rs.getBigDecimal( "summa" ) )
			.setComment( rs.getString( "comment" ) );
	}
}
