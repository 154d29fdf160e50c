package ru.seltevo.bgbilling.kernel.contract.balance.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.seltevo.bgbilling.common.dao.AbstractIdDao;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Payment;
import ru.seltevo.bgbilling.kernel.contract.balance.server.util.BalanceUtils;
import ru.seltevo.bgbilling.server.util.ServerUtils;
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
	extends AbstractIdDao<Payment>
{
	public PaymentDao( Connection con )
	{
		super( con, "contract_payment" );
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
		String filter = "cid IN (" + Utils.toString( contractIds ) + ")";
		if( period != null && period.getDateFrom() != null )
		{
			filter += " AND dt>=?";
			params.add( TimeUtils.convertDateToSqlDate( period.getDateFrom() ) );
		}
		if( period != null && period.getDateTo() != null )
		{
			filter += " AND dt<=?";
			params.add( TimeUtils.convertDateToSqlDate( period.getDateTo() ) );
		}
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
		List<Payment> list = listImpl( new ListParams().setFilter( filter ).setOrderBy( "dt DESC, id DESC" ).setPage( new Page( 1, count ) ).setParams( params.toArray() ) );
		Collections.reverse( list );
		searchResult.setList( list );
	}

	/**
	 * Создаёт (id 0 и меньше, новый id - в бин) или изменяет приход; время изменения - текущее.
	 */
	@Override
	public void update( Payment payment )
		throws SQLException
	{
		if( payment.getId() > 0 )
		{
			updateImpl( payment );
			return;
		}
		String query = "INSERT INTO contract_payment (cid, pt, dt, summa, comment, uid, mid, tid, data, lm) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, NOW())";
		try( PreparedStatement ps = con.prepareStatement( query, Statement.RETURN_GENERATED_KEYS ) )
		{
			setFields( ps, payment );
			ps.executeUpdate();
			payment.setId( ServerUtils.lastInsertId( ps ) );
		}
	}

	@Override
	protected void updateImpl( Payment payment )
		throws SQLException
	{
		String query = "UPDATE contract_payment SET cid=?, pt=?, dt=?, summa=?, comment=?, uid=?, mid=?, tid=?, data=?, lm=NOW() WHERE id=?";
		try( PreparedStatement ps = con.prepareStatement( query ) )
		{
			setFields( ps, payment );
			ps.setInt( 10, payment.getId() );
			ps.executeUpdate();
		}
	}

	@Override
	protected Payment getFromRS( ResultSet rs )
		throws SQLException
	{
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

	private void setFields( PreparedStatement ps, Payment payment )
		throws SQLException
	{
		ps.setInt( 1, payment.getContractId() );
		ps.setInt( 2, payment.getTypeId() );
		ps.setDate( 3, TimeUtils.convertDateToSqlDate( payment.getDate() ) );
		ps.setBigDecimal( 4, payment.getSum() );
		ps.setString( 5, Utils.maskNull( payment.getComment() ) );
		ps.setInt( 6, payment.getUserId() );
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
	}
}
