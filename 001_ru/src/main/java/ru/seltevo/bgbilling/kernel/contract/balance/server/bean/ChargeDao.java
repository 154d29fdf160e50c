/*
 * Reads and writes contract charges, where paybacks are charges whose type carries the payback
 * flag. Writes use AbstractBalanceDao's updateImpl with the insert and update statements below,
 * both setting lm to the database time. Every read goes through SELECT, which adds the payback
 * flag that getFromRS needs. getChargeList and getPaybackList split rows by that flag for one
 * contract and, optionally, its dependent subcontracts. searchChargeList returns both kinds for a
 * list of contracts, with paging and a total count; searchLastChargeList returns the latest
 * charges before a period.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Charge;
import ru.seltevo.bgbilling.kernel.contract.balance.server.util.BalanceUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.SearchResult;

/**
 * Расходы договоров (contract_charge). Возврат - расход, тип которого отмечен как возврат
 * (contract_charge_types.payback).
 */
public class ChargeDao
	extends AbstractBalanceDao<Charge>
{
	/**
	 * LEFT JOIN keeps charges whose type row is missing. Their payback is NULL, which getBoolean
	 * reads as false.
	 */
	private static final String SELECT = "SELECT c.*, t.payback FROM contract_charge AS c LEFT JOIN contract_charge_types AS t ON c.pt=t.id";

	public ChargeDao( Connection con )
	{
		// The placeholder order cid, pt, dt, summa, comment, uid matches positions 1 to 6 filled
		// by the base updateImpl. In the update, id is the 7th placeholder, which is the index the
		// default setFields returns.
		super( con, "contract_charge", "INSERT INTO contract_charge (cid, pt, dt, summa, comment, uid, lm) VALUES (?, ?, ?, ?, ?, ?, NOW())",
			"UPDATE contract_charge SET cid=?, pt=?, dt=?, summa=?, comment=?, uid=?, lm=NOW() WHERE id=?" );
	}

	/**
	 * Loading by id also goes through SELECT, so the row carries the payback column that getFromRS
	 * reads.
	 */
	@Override
	protected String getQueryById()
	{
		return SELECT + " WHERE c.id=?";
	}

	/**
	 * Расходы (не возвраты) договора за период.
	 *
	 * @param type тип расхода, 0 и меньше - все типы
	 * @param members 1 - с зависимыми субдоговорами
	 */
	public SearchResult<Charge> getChargeList( int contractId, int type, Period period, int members )
		throws SQLException
	{
		return getList( contractId, type, period, members, false );
	}

	/**
	 * Возвраты договора за период; параметры как у {@link #getChargeList}.
	 */
	public SearchResult<Charge> getPaybackList( int contractId, int paybackTypeId, Period period, int members )
		throws SQLException
	{
		return getList( contractId, paybackTypeId, period, members, true );
	}

	/**
	 * Расходы и возвраты договоров contractIds за период и страницу searchResult.
	 */
	public void searchChargeList( SearchResult<Charge> searchResult, List<Integer> contractIds )
		throws SQLException
	{
		List<Object> params = new ArrayList<>();
		// filter appends the period dates to params in placeholder order. The same where clause is
		// then reused for both the page query and the count.
		String where = " WHERE " + filter( "c.", contractIds, searchResult.getPeriod(), params );
		searchResult.setList( select( where + " ORDER BY c.dt, c.id" + Page.toSqlLimit( searchResult.getPage() ), params ) );
		// The total is counted only when paging was requested.
		if( searchResult.getPage() != null )
		{
			Page.setRecordCount( searchResult.getPage(), count( where, params ) );
		}
	}

	/**
	 * Последние count расходов договоров contractIds до начала периода searchResult (без периода -
	 * последние вообще), по возрастанию даты.
	 */
	public void searchLastChargeList( SearchResult<Charge> searchResult, List<Integer> contractIds, int count )
		throws SQLException
	{
		List<Object> params = new ArrayList<>();
		String where = " WHERE c.cid IN (" + Utils.toString( contractIds ) + ")";
		Period period = searchResult.getPeriod();
		if( period != null && period.getDateFrom() != null )
		{
			where += " AND c.dt<?";
			params.add( TimeUtils.convertDateToSqlDate( period.getDateFrom() ) );
		}
		// Sorting newest first with LIMIT picks the latest count rows, and reversing restores
		// ascending date order. With count 3 and charges on the 1st, 5th, 9th and 12th, the query
		// returns the 12th, 9th and 5th, and the list becomes 5th, 9th, 12th.
		List<Charge> list = select( where + " ORDER BY c.dt DESC, c.id DESC LIMIT " + count, params );
		java.util.Collections.reverse( list );
		searchResult.setList( list );
	}

	@Override
	protected Charge getFromRS( ResultSet rs )
		throws SQLException
	{
		return new Charge( rs.getInt( "id" ), rs.getInt( "uid" ), rs.getInt( "cid" ), rs.getInt( "pt" ), rs.getDate( "dt" ),
			rs.getString( "comment" ), rs.getBigDecimal( "summa" ), rs.getTimestamp( "lm" ) )
			.setPayback( rs.getBoolean( "payback" ) );
	}

	private SearchResult<Charge> getList( int contractId, int type, Period period, int members, boolean payback )
		throws SQLException
	{
		List<Object> params = new ArrayList<>();
		// IFNULL treats charges without a type row as non-payback, matching how getFromRS reads
		// them.
		String where = " WHERE " + filter( "c.", BalanceUtils.getContractIds( con, contractId, members ), period, params )
			+ " AND IFNULL(t.payback, 0)=?";
		// Parameters are added in the order of their placeholders: the period dates from filter,
		// then the payback flag, then the type.
		params.add( payback );
		if( type > 0 )
		{
			where += " AND c.pt=?";
			params.add( type );
		}
		SearchResult<Charge> result = new SearchResult<>( period, null );
		result.setList( select( where + " ORDER BY c.dt, c.id", params ) );
		return result;
	}

	private List<Charge> select( String where, List<Object> params )
		throws SQLException
	{
		try( PreparedStatement ps = con.prepareStatement( SELECT + where ) )
		{
			for( int i = 0; i < params.size(); i++ )
			{
				// JDBC indices start at 1, so list element i binds to placeholder i+1.
				ps.setObject( i + 1, params.get( i ) );
			}
			try( ResultSet rs = ps.executeQuery() )
			{
				return getListFromRS( rs );
			}
		}
	}

	private int count( String where, List<Object> params )
		throws SQLException
	{
		// The FROM and join are the same as in SELECT, so a where clause built for select,
		// including conditions on t.payback, is also valid here.
		try( PreparedStatement ps = con.prepareStatement( "SELECT COUNT(*) FROM contract_charge AS c LEFT JOIN contract_charge_types AS t ON c.pt=t.id" + where ) )
		{
			for( int i = 0; i < params.size(); i++ )
			{
				ps.setObject( i + 1, params.get( i ) );
			}
			try( ResultSet rs = ps.executeQuery() )
			{
				// COUNT(*) without GROUP BY always returns one row, so the result of next is not
				// checked.
				rs.next();
				return rs.getInt( 1 );
			}
		}
	}
}
