/*
 * Reads and writes contract payments, together with the module and transaction of the payment
 * system they came through, or NULL for a manual entry. Writes use AbstractBalanceDao's
 * updateImpl: the base fills the six common fields, and setFields here fills mid, tid and data.
 * setFields returns 10, so the update's id comes last. Reads use the inherited listImpl with the
 * condition from AbstractBalanceDao.filter. They return all payments for a period, one page of
 * them, or the latest ones before a period.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Payment;
import ru.seltevo.bgbilling.kernel.contract.balance.server.util.BalanceUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.SearchResult;

/**
 * Приходы договоров (contract_payment); mid и tid - модуль и транзакция платёжной системы, через
 * которую пришёл платёж (NULL - введён вручную).
 */
public class PaymentDao
	extends AbstractBalanceDao<Payment>
{
	public PaymentDao( Connection con )
	{
		// The insert has nine placeholders; the update adds id as the tenth, matching the index
		// setFields returns.
		super( con, "contract_payment", "INSERT INTO contract_payment (cid, pt, dt, summa, comment, uid, mid, tid, data, lm) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, NOW())",
			"UPDATE contract_payment SET cid=?, pt=?, dt=?, summa=?, comment=?, uid=?, mid=?, tid=?, data=?, lm=NOW() WHERE id=?" );
	}

	/**
	 * Приходы договора за период.
	 *
	 * @param members 1 - с зависимыми субдоговорами
	 */
	public SearchResult<Payment> getPaymentList( int contractId, Period period, int members )
		throws SQLException
	{
		SearchResult<Payment> result = new SearchResult<>( period, null );
		// A null page is passed, so every matching payment is returned.
		result.setList( getPaymentList( BalanceUtils.getContractIds( con, contractId, members ), period, null ) );
		return result;
	}

	/**
	 * Приходы договоров contractIds за период (даты включительно), страница page (null - все).
	 */
	public List<Payment> getPaymentList( List<Integer> contractIds, Period period, Page page )
		throws SQLException
	{
		List<Object> params = new ArrayList<>();
		// The alias is empty because the inherited listing queries this table without a join.
		String filter = filter( "", contractIds, period, params );
		return listImpl( new ListParams().setFilter( filter ).setOrderBy( "dt, id" ).setPage( page ).setParams( params.toArray() ) );
	}

	/**
	 * Последние count приходов договоров contractIds до начала периода searchResult (без периода -
	 * последние вообще), по возрастанию даты.
	 */
	public void searchLastPaymentList( SearchResult<Payment> searchResult, List<Integer> contractIds, int count )
		throws SQLException
	{
		List<Object> params = new ArrayList<>();
		String filter = "cid IN (" + Utils.toString( contractIds ) + ")";
		Period period = searchResult.getPeriod();
		if( period != null && period.getDateFrom() != null )
		{
			filter += " AND dt<?";
			params.add( TimeUtils.convertDateToSqlDate( period.getDateFrom() ) );
		}
		// The first page of count rows, sorted newest first, holds the latest count payments.
		// Reversing it gives ascending dates, as in ChargeDao.searchLastChargeList.
		List<Payment> list = listImpl( new ListParams().setFilter( filter ).setOrderBy( "dt DESC, id DESC" ).setPage( new Page( 1, count ) ).setParams( params.toArray() ) );
		Collections.reverse( list );
		searchResult.setList( list );
	}

	@Override
	protected Payment getFromRS( ResultSet rs )
		throws SQLException
	{
		// getInt returns 0 for NULL, so wasNull is needed to tell a manual payment, with a null
		// module, from a module id of 0.
		int moduleId = rs.getInt( "mid" );
		Integer mid = rs.wasNull() ? null : moduleId;
		return new Payment()
			.setId( rs.getInt( "id" ) )
			.setContractId( rs.getInt( "cid" ) )
			.setTypeId( rs.getInt( "pt" ) )
			.setDate( rs.getDate( "dt" ) )
			.setSum( rs.getBigDecimal( "summa" ) )
			.setComment( rs.getString( "comment" ) )
			.setUserId( rs.getInt( "uid" ) )
			.setTimeChange( rs.getTimestamp( "lm" ) )
			.setModuleId( mid )
			.setTransactionId( rs.getString( "tid" ) )
			.setData( Utils.maskNull( rs.getString( "data" ) ) );
	}

	@Override
	protected int setFields( PreparedStatement ps, Payment payment )
		throws SQLException
	{
		// A null module is written as SQL NULL rather than 0, so getFromRS reads it back as null.
		if( payment.getModuleId() != null )
		{
			ps.setInt( 7, payment.getModuleId() );
		}
		else
		{
			ps.setNull( 7, Types.INTEGER );
		}
		ps.setString( 8, payment.getTransactionId() );
		ps.setString( 9, Utils.maskNull( payment.getData() ) );
		// Returns the next free index after data, which is the position of id in the update
		// statement.
		return 10;
	}
}
