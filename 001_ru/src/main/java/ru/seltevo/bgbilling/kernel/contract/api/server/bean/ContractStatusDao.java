/*
 * Reads and writes status periods of contracts and their objects, each row holding a status code,
 * a date range, a comment and a user. Mapping and saving go through the generic id-based DAO via
 * getFromRS and updateImpl, with dates converted by TimeUtils. getStatusList adds a filtered read
 * and deleteContractObjectStatus a filtered delete.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.common.dao.AbstractIdDao;
import ru.seltevo.bgbilling.kernel.contract.status.common.bean.ContractStatus;
import ru.seltevo.common.TimeUtils;

/**
 * Периоды статусов договоров и их объектов (таблица contract_status; object_id 0 - статус самого
 * договора).
 */
public class ContractStatusDao
	extends AbstractIdDao<ContractStatus>
{
	public ContractStatusDao( Connection con )
	{
		super( con, "contract_status" );
	}

	@Override
	protected ContractStatus getFromRS( ResultSet rs )
		throws SQLException
	{
		// A null date2 is treated by getStatusList as a period with no end.
		return new ContractStatus().setId( rs.getInt( "id" ) ).setContractId( rs.getInt( "cid" ) ).setObjectId( rs.getInt( "object_id" ) )
			.setStatus( rs.getInt( "status" ) ).setDateFrom( rs.getDate( "date1" ) ).setDateTo( rs.getDate( "date2" ) )
			.setComment( rs.getString( "comment" ) ).setUserId( rs.getInt( "uid" ) );
	}

	@Override
	protected void updateImpl( ContractStatus status )
		throws SQLException
	{
		// Values are bound in the order of this column list; afterwards index is the next free
		// parameter position passed on to executeUpdate.
		try( PreparedStatement ps = prepareStatement( status, Arrays.asList( "cid", "object_id", "status", "date1", "date2", "comment", "uid" ) ) )
		{
			int index = 1;
			ps.setInt( index++, status.getContractId() );
			ps.setInt( index++, status.getObjectId() );
			ps.setInt( index++, status.getStatus() );
			ps.setDate( index++, TimeUtils.convertDateToSqlDate( status.getDateFrom() ) );
			ps.setDate( index++, TimeUtils.convertDateToSqlDate( status.getDateTo() ) );
			ps.setString( index++, status.getComment() );
			ps.setInt( index++, status.getUserId() );
			executeUpdate( status, index, ps );
		}
	}

	/**
	 * Статусы договора, действующие с даты dateFrom и позже, по порядку начала.
	 */
	public List<ContractStatus> getStatusList( int contractId, Date dateFrom )
		throws SQLException
	{
		// Returns only the contract's own statuses (object_id 0) whose end is unset or not before
		// dateFrom, sorted by start and then id. Example: with dateFrom the 10th, a period ending
		// the 9th is dropped, while one ending the 10th and an open one are kept.
		return list( "cid=? AND object_id=0 AND (date2 IS NULL OR date2>=?)", "date1, id", contractId, TimeUtils.convertDateToSqlDate( dateFrom ) );
	}

	/**
	 * Удаляет статусы объекта договора.
	 */
	public void deleteContractObjectStatus( int contractId, int objectId )
		throws SQLException
	{
		// Removes every period of that object; objectId 0 would remove the contract's own
		// statuses.
		delete( "cid=? AND object_id=?", contractId, objectId );
	}
}
