package ru.seltevo.bgbilling.kernel.contract.balance.server.util;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.common.TimeUtils;

/**
 * Помесячный баланс договора в contract_balance (месяц mm, как в Calendar и contract_account: январь
 * - 0): summa1 - входящий остаток (исходящий остаток предыдущего месяца с балансом), summa2 -
 * приходы, summa3 - наработка (contract_account), summa4 - расходы. Исходящий остаток последнего
 * месяца - текущий баланс договора.
 */
public class BalanceUtils
	implements AutoCloseable
{
	private final Connection con;

	public BalanceUtils( Connection con )
	{
		this.con = con;
	}

	/**
	 * Пересчитывает обороты договора contractId за месяц даты date и входящие остатки следующих за
	 * ним месяцев, по которым уже есть баланс.
	 */
	public void updateBalance( Date date, int contractId )
		throws SQLException
	{
		YearMonth month = YearMonth.from( TimeUtils.convertDateToLocalDate( date ) );
		// This is a half-open month range [from, to). For the third month of a year, from is day 1
		// of month 3, to is day 1 of month 4, and mm is 2.
		java.sql.Date from = java.sql.Date.valueOf( month.atDay( 1 ) );
		java.sql.Date to = java.sql.Date.valueOf( month.plusMonths( 1 ).atDay( 1 ) );
		int mm = month.getMonthValue() - 1;

		// Taken from the nearest earlier month that has a row, so months without rows are skipped,
		// not treated as zero.
		BigDecimal summa1 = getBalanceSumma1( date, contractId );
		BigDecimal payments = sum( "SELECT SUM(summa) FROM contract_payment WHERE cid=? AND dt>=? AND dt<?", contractId, from, to );
		BigDecimal accounts = sum( "SELECT SUM(summa) FROM contract_account WHERE cid=? AND yy=? AND mm=?", contractId, month.getYear(), mm );
		BigDecimal charges = sum( "SELECT SUM(summa) FROM contract_charge WHERE cid=? AND dt>=? AND dt<?", contractId, from, to );

		// REPLACE rewrites this month's row as a whole, summa1 included.
		try( PreparedStatement ps = con.prepareStatement( "REPLACE INTO contract_balance (cid, yy, mm, summa1, summa2, summa3, summa4) VALUES (?, ?, ?, ?, ?, ?, ?)" ) )
		{
			ps.setInt( 1, contractId );
			ps.setInt( 2, month.getYear() );
			ps.setInt( 3, mm );
			ps.setBigDecimal( 4, summa1 );
			ps.setBigDecimal( 5, payments );
			ps.setBigDecimal( 6, accounts );
			ps.setBigDecimal( 7, charges );
			ps.executeUpdate();
		}

		// входящие остатки следующих месяцев - по цепочке от этого
		BigDecimal saldo = summa1.add( payments ).subtract( accounts ).subtract( charges );
		// yy*12+mm gives consecutive numbers across a year boundary (mm 11 of one year, then mm 0
		// of the next), so the rows come in calendar order.
		String query = "SELECT yy, mm, summa2 - summa3 - summa4 FROM contract_balance WHERE cid=? AND yy*12+mm>? ORDER BY yy, mm";
		try( PreparedStatement ps = con.prepareStatement( query );
			 PreparedStatement update = con.prepareStatement( "UPDATE contract_balance SET summa1=? WHERE cid=? AND yy=? AND mm=?" ) )
		{
			ps.setInt( 1, contractId );
			ps.setInt( 2, month.getYear() * 12 + mm );
			try( ResultSet rs = ps.executeQuery() )
			{
				while( rs.next() )
				{
					update.setBigDecimal( 1, saldo );
					update.setInt( 2, contractId );
					update.setInt( 3, rs.getInt( 1 ) );
					update.setInt( 4, rs.getInt( 2 ) );
					update.executeUpdate();
					// Only summa1 of later months is rewritten. Their summa2 to summa4 are taken
					// as stored, not recounted.
					saldo = saldo.add( rs.getBigDecimal( 3 ) );
				}
			}
		}
	}

	public void updateBalance( Date date, Contract contract )
		throws SQLException
	{
		updateBalance( date, contract.getId() );
	}

	/**
	 * @return входящий остаток договора на начало месяца даты date: исходящий остаток последнего
	 *         месяца до него, по которому есть баланс (0, если такого нет)
	 */
	public BigDecimal getBalanceSumma1( Date date, int contractId )
		throws SQLException
	{
		YearMonth month = YearMonth.from( TimeUtils.convertDateToLocalDate( date ) );
		// The month value minus 1 matches the 0-based mm column, so this is the same key as in
		// updateBalance. With no earlier row, sum returns 0.
		return sum( "SELECT summa1 + summa2 - summa3 - summa4 FROM contract_balance WHERE cid=? AND yy*12+mm<? ORDER BY yy*12+mm DESC LIMIT 1",
			contractId, month.getYear() * 12 + month.getMonthValue() - 1 );
	}

	/**
	 * Договоры, операции которых показываются в списке операций договора contractId: при members = 1 -
	 * он и его зависимые субдоговоры, иначе - только он.
	 */
	public static List<Integer> getContractIds( Connection con, int contractId, int members )
		throws SQLException
	{
		List<Integer> result = new ArrayList<>();
		result.add( contractId );
		// Any members value other than 1 gives just contractId. The list always starts with
		// contractId.
		if( members == 1 )
		{
			try( PreparedStatement ps = con.prepareStatement( "SELECT id FROM contract WHERE scid=? AND sub_mode=? ORDER BY id" ) )
			{
				ps.setInt( 1, contractId );
				ps.setInt( 2, Contract.SUB_MODE_DEPENDENT );
				try( ResultSet rs = ps.executeQuery() )
				{
					while( rs.next() )
					{
						result.add( rs.getInt( 1 ) );
					}
				}
			}
		}
		return result;
	}

	private BigDecimal sum( String query, Object... params )
		throws SQLException
	{
		try( PreparedStatement ps = con.prepareStatement( query ) )
		{
			for( int i = 0; i < params.length; i++ )
			{
				ps.setObject( i + 1, params[i] );
			}
			try( ResultSet rs = ps.executeQuery() )
			{
				// An empty result and a SQL NULL (SUM over no rows) both become zero, so this
				// never returns null.
				BigDecimal result = rs.next() ? rs.getBigDecimal( 1 ) : null;
				return result != null ? result : BigDecimal.ZERO;
			}
		}
	}

	/**
	 * Своих ресурсов не держит: все запросы закрываются сразу.
	 */
	@Override
	public void close()
	{
	}
}
