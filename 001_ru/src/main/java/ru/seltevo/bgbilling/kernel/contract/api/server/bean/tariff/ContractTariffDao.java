/*
 * Reads and writes the tariff plans assigned to contracts, one row per period in contract_tariff,
 * along with the values of their tariff variables. Reading and writing go through the
 * AbstractIdDao base. getFromRS turns a row into a ContractTariff. updateImpl binds the columns in
 * a fixed order and hands the statement back to the base's executeUpdate. list picks the tariffs
 * active on a given day. getContractTariffVars joins stored values to variable definitions through
 * TariffVarDao on the same connection.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.bean.tariff;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.seltevo.bgbilling.common.dao.AbstractIdDao;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariff;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffVar;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffVar;
import ru.seltevo.bgbilling.kernel.tariff.server.dao.TariffVarDao;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.model.Period;

/**
 * Тарифные планы договоров по периодам (таблица contract_tariff: tpid - тарифный план, emid/eid -
 * модуль и сущность, к которым привязан тариф) и значения переменных тарифа договора
 * (contract_tariff_var).
 */
public class ContractTariffDao
	extends AbstractIdDao<ContractTariff>
{
	public ContractTariffDao( Connection con )
	{
		// The table name given here is the one the base's generic statements work on.
		super( con, "contract_tariff" );
	}

	@Override
	protected ContractTariff getFromRS( ResultSet rs )
		throws SQLException
	{
		// With JDBC, getInt returns 0 for SQL NULL, so unset tpid, emid, eid, replaced_from or
		// tgid come back as 0. getDate returns null, so an open date bound becomes a null bound in
		// the Period.
		return new ContractTariff().setId( rs.getInt( "id" ) ).setContractId( rs.getInt( "cid" ) ).setTariffPlanId( rs.getInt( "tpid" ) )
			.setPeriod( new Period( rs.getDate( "date1" ), rs.getDate( "date2" ) ) ).setComment( rs.getString( "comment" ) ).setPosition( rs.getInt( "pos" ) )
			.setEntityModuleId( rs.getInt( "emid" ) ).setEntityId( rs.getInt( "eid" ) ).setReplacedFromContractTariffId( rs.getInt( "replaced_from" ) )
			.setTariffGroupId( rs.getInt( "tgid" ) );
	}

	@Override
	protected void updateImpl( ContractTariff tariff )
		throws SQLException
	{
		// The order of these names must match the ps.set calls below, one for one. Reordering
		// either list without the other writes values into the wrong columns.
		List<String> fields = Arrays.asList( "cid", "tpid", "date1", "date2", "comment", "pos", "emid", "eid", "replaced_from", "tgid" );
		try( PreparedStatement ps = prepareStatement( tariff, fields ) )
		{
			int index = 1;
			ps.setInt( index++, tariff.getContractId() );
			ps.setInt( index++, tariff.getTariffPlanId() );
			// A tariff with no period passes null for both bounds instead of failing.
			ps.setDate( index++, TimeUtils.convertDateToSqlDate( tariff.getPeriod() != null ? tariff.getPeriod().getDateFrom() : null ) );
			ps.setDate( index++, TimeUtils.convertDateToSqlDate( tariff.getPeriod() != null ? tariff.getPeriod().getDateTo() : null ) );
			ps.setString( index++, tariff.getComment() );
			ps.setInt( index++, tariff.getPosition() );
			ps.setInt( index++, tariff.getEntityModuleId() );
			ps.setInt( index++, tariff.getEntityId() );
			ps.setInt( index++, tariff.getReplacedFromContractTariffId() );
			ps.setInt( index++, tariff.getTariffGroupId() );
			// After ten fields, index is 11, the next free parameter position. It goes to the base
			// so that it can bind any remaining parameters from there.
			executeUpdate( tariff, index, ps );
		}
	}

	/**
	 * Тарифы договора, действующие в день date, по позиции.
	 */
	public List<ContractTariff> list( int contractId, LocalDate date )
		throws SQLException
	{
		// A NULL bound counts as open-ended, and both ends are inclusive. A tariff whose date2
		// equals date is still listed that day. The date is bound twice because there are two
		// placeholders.
		return list( "cid=? AND (date1 IS NULL OR date1<=?) AND (date2 IS NULL OR date2>=?)", "pos, id", contractId, TimeUtils.convertLocalDateToSqlDate( date ),
			TimeUtils.convertLocalDateToSqlDate( date ) );
	}

	/**
	 * Значения переменных тарифа договора contractTariffId.
	 */
	public List<ContractTariffVar> getContractTariffVars( int contractTariffId )
		throws SQLException
	{
		List<ContractTariffVar> result = new ArrayList<>();
		TariffVarDao tariffVarDao = new TariffVarDao( con );
		try( PreparedStatement ps = con.prepareStatement( "SELECT var_id, value FROM contract_tariff_var WHERE contract_tariff_id=?" ) )
		{
			ps.setInt( 1, contractTariffId );
			try( ResultSet rs = ps.executeQuery() )
			{
				while( rs.next() )
				{
					// A var_id that TariffVarDao no longer resolves is skipped, so the result can
					// be shorter than the row count. With no ORDER BY, the order is whatever the
					// database returns.
					TariffVar tariffVar = tariffVarDao.get( rs.getInt( 1 ) );
					if( tariffVar != null )
					{
						result.add( new ContractTariffVar().setTariffVar( tariffVar ).setContractTariffId( contractTariffId ).setValue( rs.getString( 2 ) ) );
					}
				}
			}
		}
		return result;
	}
}
