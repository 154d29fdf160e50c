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
 * Помесячные обороты договора в contract_balance (месяц mm - 1..12): summa2 - приходы, summa3 -
 * наработка (contract_account), summa4 - расходы. Входящий остаток месяца (summa1) - сумма
 * summa2 - summa3 - summa4 всех предыдущих месяцев, поэтому пересчёт одного месяца не трогает
 * другие.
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
	 * Пересчитывает обороты договора contractId за месяц даты date.
	 */
	public void updateBalance( Date date, int contractId )
		throws SQLException
	{
		YearMonth month = YearMonth.from( TimeUtils.convertDateToLocalDate( date ) );
		java.sql.Date from = java.sql.Date.valueOf( month.atDay( 1 ) );
		java.sql.Date to = java.sql.Date.valueOf( month.plusMonths( 1 ).atDay( 1 ) );

		BigDecimal payments = sum( "SELECT SUM(summa) FROM contract_payment WHERE cid=? AND dt>=? AND dt<?", contractId, from, to );
		BigDecimal accounts = sum( "SELECT SUM(summa) FROM contract_account WHERE cid=? AND yy=? AND mm=?", contractId, month.getYear(), month.getMonthValue() );
		BigDecimal charges = sum( "SELECT SUM(summa) FROM contract_charge WHERE cid=? AND dt>=? AND dt<?", contractId, from, to );

		try( PreparedStatement ps = con.prepareStatement( "REPLACE INTO contract_balance (cid, yy, mm, summa2, summa3, summa4) VALUES (?, ?, ?, ?, ?, ?)" ) )
		{
			ps.setInt( 1, contractId );
			ps.setInt( 2, month.getYear() );
			ps.setInt( 3, month.getMonthValue() );
			ps.setBigDecimal( 4, payments );
			ps.setBigDecimal( 5, accounts );
			ps.setBigDecimal( 6, charges );
			ps.executeUpdate();
		}
	}

	public void updateBalance( Date date, Contract contract )
		throws SQLException
	{
		updateBalance( date, contract.getId() );
	}

	/**
	 * @return входящий остаток договора на начало месяца даты date
	 */
	public BigDecimal getBalanceSumma1( Date date, int contractId )
		throws SQLException
	{
		YearMonth month = YearMonth.from( TimeUtils.convertDateToLocalDate( date ) );
		return sum( "SELECT SUM(summa2 - summa3 - summa4) FROM contract_balance WHERE cid=? AND yy*12+mm<?", contractId,
			month.getYear() * 12 + month.getMonthValue() );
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
