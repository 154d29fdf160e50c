package ru.seltevo.bgbilling.kernel.contract.balance.server;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.common.sql.ConnectionSet;

/**
 * Общие балансы договоров: зависимый субдоговор (sub_mode = зависимый) живёт на балансе своего
 * супердоговора (scid), так что баланс и лимит берутся у первого договора цепочки, который не зависим.
 */
public class ConvergenceBalanceManager
{
	private static final ConvergenceBalanceManager INSTANCE = new ConvergenceBalanceManager();

	public static ConvergenceBalanceManager getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Общий баланс, в который входит договор contractId, на момент now (лимит - текущий лимит договора-владельца).
	 */
	public ConvergenceBalance getBalance( ConnectionSet connectionSet, int contractId, long now )
		throws BGException
	{
		// One prepared statement is reused for every step of the walk up the chain.
		try( PreparedStatement ps = connectionSet.getConnection().prepareStatement( "SELECT scid, sub_mode, closesumma FROM contract WHERE id=?" ) )
		{
			int id = contractId;
			while( true )
			{
				ps.setInt( 1, id );
				try( ResultSet rs = ps.executeQuery() )
				{
					// A missing row ends the walk with a zero limit for that id. This also applies
					// when the starting contract itself is missing.
					if( !rs.next() )
					{
						return new ConvergenceBalance( id, BigDecimal.ZERO );
					}
					int superContractId = rs.getInt( 1 );
					// The walk stops at the first contract that has no super contract or is not in
					// dependent mode. For example, if A depends on B and B is independent, the
					// owner is B.
					if( superContractId <= 0 || rs.getInt( 2 ) != Contract.SUB_MODE_DEPENDENT )
					{
						return new ConvergenceBalance( id, rs.getBigDecimal( 3 ) );
					}
					id = superContractId;
				}
			}
		}
		catch( SQLException ex )
		{
			throw new BGException( ex );
		}
	}
}
