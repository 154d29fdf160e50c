/*
 * Reads and writes contract tariff option rows with plain JDBC on a connection handed in by the
 * caller. Every read goes through SELECT, which joins tariff_option for title and comment and
 * filters by contract, optionally narrowed to a moment, and every row is mapped by getFromRS.
 * Writes cover insert with a generated id, changing the end and deactivation times, and delete by
 * id. getContractRealtimeTariffOptionList repackages rows as millisecond intervals for
 * ContractTariffOptionList.
 */
package ru.seltevo.bgbilling.kernel.tariff.option.server.bean;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.ContractTariffOption;
import ru.seltevo.bgbilling.server.util.ServerUtils;

/**
 * Опции договоров (таблица contract_tariff_option): период действия [time1, time2), время отключения, сумма.
 */
public class ContractTariffOptionDao
{
	/**
	 * LEFT JOIN keeps a contract option even when its tariff option row is gone, with title and
	 * comment null; the query ends at the cid placeholder so callers can append AND conditions.
	 */
	private static final String SELECT = "SELECT cto.*, o.title, o.comment FROM contract_tariff_option AS cto"
										 + " LEFT JOIN tariff_option AS o ON o.id=cto.option_id WHERE cto.cid=?";

	private final Connection con;

	public ContractTariffOptionDao( Connection con )
	{
		this.con = con;
	}

	/**
	 * Опции, действующие в момент date (null - все опции договора).
	 */
	public List<ContractTariffOption> list( int contractId, Date date )
		throws SQLException
	{
		return list( contractId, date, false, false );
	}

	/**
	 * @param past добавить и закончившиеся до date
	 * @param future добавить и начинающиеся после date
	 */
	public List<ContractTariffOption> list( int contractId, Date date, boolean past, boolean future )
		throws SQLException
	{
		String query = SELECT;
		if( date != null )
		{
			// past drops the end condition and future drops the start condition; with both true
			// every row of the contract is returned. Example: date 10 March with both false keeps
			// rows whose time1 is on or before it and whose time2 is null or later.
			query += ( past ? "" : " AND (cto.time2 IS NULL OR cto.time2>?)" ) + ( future ? "" : " AND cto.time1<=?" );
		}
		List<ContractTariffOption> result = new ArrayList<>();
		try( PreparedStatement ps = con.prepareStatement( query + " ORDER BY cto.time1, cto.id" ) )
		{
			int index = 1;
			ps.setInt( index++, contractId );
			if( date != null )
			{
				// Placeholders are bound in the order the conditions were appended, end condition
				// first.
				if( !past )
				{
					ps.setTimestamp( index++, new Timestamp( date.getTime() ) );
				}
				if( !future )
				{
					ps.setTimestamp( index++, new Timestamp( date.getTime() ) );
				}
			}
			try( ResultSet rs = ps.executeQuery() )
			{
				while( rs.next() )
				{
					result.add( getFromRS( rs ) );
				}
			}
		}
		return result;
	}

	/**
	 * Опции договора, действующие с from и позже, для тарификации.
	 */
	public ContractTariffOptionList getContractRealtimeTariffOptionList( int contractId, Date from )
		throws SQLException
	{
		List<ContractTariffOptionList.OptionItem> items = new ArrayList<>();
		// With past false and future true this takes options not yet ended at from, including ones
		// that start later.
		for( ContractTariffOption option : list( contractId, from, false, true ) )
		{
			items.add( new ContractTariffOptionList.OptionItem( option.getId(), option.getOptionId(), option.getTimeFrom().getTime(),
				option.getTimeTo() != null ? option.getTimeTo().getTime() : Long.MAX_VALUE ) );
		}
		return new ContractTariffOptionList( items );
	}

	public ContractTariffOption get( int contractId, int id )
		throws SQLException
	{
		try( PreparedStatement ps = con.prepareStatement( SELECT + " AND cto.id=?" ) )
		{
			ps.setInt( 1, contractId );
			ps.setInt( 2, id );
			try( ResultSet rs = ps.executeQuery() )
			{
				// null when the id doesn't exist or belongs to another contract.
				return rs.next() ? getFromRS( rs ) : null;
			}
		}
	}

	/**
	 * Добавляет опцию договора, ставит ей код.
	 */
	public void add( ContractTariffOption option, int modeId, int chargeId, int userId )
		throws SQLException
	{
		String query = "INSERT INTO contract_tariff_option ( cid, option_id, time1, time2, summa, mode_id, charge_id, user_id ) VALUES ( ?, ?, ?, ?, ?, ?, ?, ? )";
		try( PreparedStatement ps = con.prepareStatement( query, Statement.RETURN_GENERATED_KEYS ) )
		{
			ps.setInt( 1, option.getContractId() );
			ps.setInt( 2, option.getOptionId() );
			ps.setTimestamp( 3, new Timestamp( option.getTimeFrom().getTime() ) );
			ps.setTimestamp( 4, option.getTimeTo() != null ? new Timestamp( option.getTimeTo().getTime() ) : null );
			// A null sum is stored as zero.
			ps.setBigDecimal( 5, option.getSumma() != null ? option.getSumma() : BigDecimal.ZERO );
			ps.setInt( 6, modeId );
			ps.setInt( 7, chargeId );
			ps.setInt( 8, userId );
			ps.executeUpdate();
			// The generated key is set on the passed object, and callers read getId afterwards.
			option.setId( ServerUtils.lastInsertId( ps ) );
		}
	}

	/**
	 * Меняет окончание действия и время отключения опции договора.
	 */
	public void setTimeTo( int id, Date timeTo, Date deactivatedTime )
		throws SQLException
	{
		try( PreparedStatement ps = con.prepareStatement( "UPDATE contract_tariff_option SET time2=?, deactivated_time=? WHERE id=?" ) )
		{
			// A null timeTo makes the option open-ended, and a null deactivatedTime clears the
			// deactivation mark.
			ps.setTimestamp( 1, timeTo != null ? new Timestamp( timeTo.getTime() ) : null );
			ps.setTimestamp( 2, deactivatedTime != null ? new Timestamp( deactivatedTime.getTime() ) : null );
			ps.setInt( 3, id );
			ps.executeUpdate();
		}
	}

	/**
	 * @return код режима активации и код начисления опции договора: { mode_id, charge_id }
	 */
	public int[] getModeAndCharge( int id )
		throws SQLException
	{
		try( PreparedStatement ps = con.prepareStatement( "SELECT mode_id, charge_id FROM contract_tariff_option WHERE id=?" ) )
		{
			ps.setInt( 1, id );
			try( ResultSet rs = ps.executeQuery() )
			{
				// A missing row gives {0, 0} rather than null, so callers can index the result
				// without a check.
				return rs.next() ? new int[] { rs.getInt( 1 ), rs.getInt( 2 ) } : new int[] { 0, 0 };
			}
		}
	}

	public void delete( int id )
		throws SQLException
	{
		try( PreparedStatement ps = con.prepareStatement( "DELETE FROM contract_tariff_option WHERE id=?" ) )
		{
			ps.setInt( 1, id );
			ps.executeUpdate();
		}
	}

	private ContractTariffOption getFromRS( ResultSet rs )
		throws SQLException
	{
		// Column labels use the aliases from SELECT, so this mapping fits only result sets from
		// that query.
		return new ContractTariffOption()
			.setId( rs.getInt( "cto.id" ) )
			.setContractId( rs.getInt( "cto.cid" ) )
			.setOptionId( rs.getInt( "cto.option_id" ) )
			.setOptionTitle( rs.getString( "o.title" ) )
			.setOptionComment( rs.getString( "o.comment" ) )
			.setTimeFrom( rs.getTimestamp( "cto.time1" ) )
			.setTimeTo( rs.getTimestamp( "cto.time2" ) )
			.setDeactivatedTime( rs.getTimestamp( "cto.deactivated_time" ) )
			.setSumma( rs.getBigDecimal( "cto.summa" ) );
	}
}
