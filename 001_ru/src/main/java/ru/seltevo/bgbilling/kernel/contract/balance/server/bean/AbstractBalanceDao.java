package ru.seltevo.bgbilling.kernel.contract.balance.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import ru.seltevo.bgbilling.common.dao.AbstractIdDao;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.AbstractBalanceBean;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Period;

/**
 * Операции баланса договоров (расходы, приходы): запись общих полей операции и отбор по договорам и периоду.
 */
public abstract class AbstractBalanceDao<B extends AbstractBalanceBean>
	extends AbstractIdDao<B>
{
	private final String insert;
	private final String update;

	/**
	 * @param insert запрос создания операции, update - её изменения (id - последний параметр): первые
	 *            параметры - cid, pt, dt, summa, comment, uid, за ними - поля {@link #setFields}
	 */
	protected AbstractBalanceDao( Connection con, String tableName, String insert, String update )
	{
		// insert and update must share the first six parameters in the same order, because
		// updateImpl binds them identically for both.
		super( con, tableName );
		this.insert = insert;
		this.update = update;
	}

	/**
	 * Создаёт (id 0 и меньше, новый id - в бин) или изменяет операцию.
	 */
	@Override
	protected void updateImpl( B bean )
		throws SQLException
	{
		// RETURN_GENERATED_KEYS is requested for both queries so a new id can be read back after
		// an insert.
		try( PreparedStatement ps = con.prepareStatement( bean.getId() > 0 ? update : insert, Statement.RETURN_GENERATED_KEYS ) )
		{
			ps.setInt( 1, bean.getContractId() );
			ps.setInt( 2, bean.getTypeId() );
			ps.setDate( 3, TimeUtils.convertDateToSqlDate( bean.getDate() ) );
			ps.setBigDecimal( 4, bean.getSum() );
			ps.setString( 5, Utils.maskNull( bean.getComment() ) );
			ps.setInt( 6, bean.getUserId() );
			// setFields returns the next free index, which goes to executeUpdate. The update query
			// expects id as its last parameter.
			executeUpdate( bean, setFields( ps, bean ), ps );
		}
	}

	/**
	 * Поля операции после общих, с 7-го параметра.
	 *
	 * @return номер следующего параметра
	 */
	protected int setFields( PreparedStatement ps, B bean )
		throws SQLException
	{
		// Base operations have no extra fields, so the next index is 7. A subclass that binds more
		// must return the index after its last one; PaymentDao binds 7 to 9 and returns 10.
		return 7;
	}

	/**
	 * Условие по договорам и периоду (даты периода включительно) на поля cid и dt с префиксом alias;
	 * значения - в params.
	 */
	protected static String filter( String alias, List<Integer> contractIds, Period period, List<Object> params )
	{
		// Contract ids go into the SQL text. Only the dates become parameters, added in
		// from-then-to order to match the placeholders. alias must include its trailing dot, such
		// as "c.", or be empty.
		String filter = alias + "cid IN (" + Utils.toString( contractIds ) + ")";
		if( period != null && period.getDateFrom() != null )
		{
			filter += " AND " + alias + "dt>=?";
			params.add( TimeUtils.convertDateToSqlDate( period.getDateFrom() ) );
		}
		if( period != null && period.getDateTo() != null )
		{
			filter += " AND " + alias + "dt<=?";
			params.add( TimeUtils.convertDateToSqlDate( period.getDateTo() ) );
		}
		return filter;
	}
}
