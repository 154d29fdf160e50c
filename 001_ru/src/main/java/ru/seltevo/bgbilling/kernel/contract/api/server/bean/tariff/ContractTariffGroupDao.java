package ru.seltevo.bgbilling.kernel.contract.api.server.bean.tariff;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffGroup;

/**
 * Группа тарифных планов договора (таблица contract_tariff_group, одна на договор): из неё договору
 * выбираются тарифные планы.
 */
public class ContractTariffGroupDao
{
	private final Connection con;

	public ContractTariffGroupDao( Connection con )
	{
		this.con = con;
	}

	/**
	 * Группа тарифов договора contractId, null - не задана.
	 */
	public ContractTariffGroup get( int contractId )
		throws SQLException
	{
		try( PreparedStatement ps = con.prepareStatement( "SELECT id, cid, tgid FROM contract_tariff_group WHERE cid=?" ) )
		{
			ps.setInt( 1, contractId );
			try( ResultSet rs = ps.executeQuery() )
			{
				// Only the first row is read. The query has no ORDER BY, so if a contract has
				// several rows, the database decides which one is returned.
				return rs.next() ? new ContractTariffGroup().setId( rs.getInt( 1 ) ).setContractId( rs.getInt( 2 ) ).setTariffGroupId( rs.getInt( 3 ) ) : null;
			}
		}
	}
}
