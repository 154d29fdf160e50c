/*
 * Stores one text of extra information per payment, keyed by the payment id pid. It works through
 * the get, listImpl and prepareStatement helpers inherited from AbstractIdDao.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.server.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.seltevo.bgbilling.common.dao.AbstractIdDao;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentInfo;
import ru.seltevo.common.Utils;

/**
 * Дополнительная информация приходов (contract_payment_info, pid - код прихода).
 */
public class PaymentInfoDao
	extends AbstractIdDao<PaymentInfo>
{
	public PaymentInfoDao( Connection con )
	{
		super( con, "contract_payment_info" );
	}

	/**
	 * @return информация прихода или null, если её нет
	 */
	public PaymentInfo getInfoByPaymentId( int paymentId )
		throws SQLException
	{
		return get( "pid=?", paymentId );
	}

	public List<PaymentInfo> getInfoByPaymentIds( List<Integer> paymentIds )
		throws SQLException
	{
		// Null or empty input returns an empty list before any IN clause with no values is built.
		if( paymentIds == null || paymentIds.isEmpty() )
		{
			return new ArrayList<>();
		}
		// Results are ordered by payment id, so a caller can match them against a sorted list of
		// payments.
		return listImpl( new ListParams().setFilter( "pid IN (" + Utils.toString( paymentIds ) + ")" ).setOrderBy( "pid" ) );
	}

	@Override
	protected void updateImpl( PaymentInfo paymentInfo )
		throws SQLException
	{
		// The two named columns are bound as parameters 1 and 2, and 3 is passed on as the next
		// free index.
		try( PreparedStatement ps = prepareStatement( paymentInfo, Arrays.asList( "pid", "info" ) ) )
		{
			ps.setInt( 1, paymentInfo.getPaymentId() );
			ps.setString( 2, Utils.maskNull( paymentInfo.getInfo() ) );
			executeUpdate( paymentInfo, 3, ps );
		}
	}

	@Override
	protected PaymentInfo getFromRS( ResultSet rs )
		throws SQLException
	{
		return new PaymentInfo()
			.setId( rs.getInt( "id" ) )
			.setPaymentId( rs.getInt( "pid" ) )
			.setInfo( rs.getString( "info" ) );
	}
}
