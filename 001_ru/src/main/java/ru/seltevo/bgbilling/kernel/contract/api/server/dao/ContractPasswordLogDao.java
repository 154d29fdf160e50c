/*
 * Writes and pages through the contract password change log in contract_password_log. The
 * constructor fills the fields map from sort property names to columns. The base's getSQLOrder
 * uses that map to translate the SearchResult's sort into an ORDER BY clause. The search fills the
 * result list with one page of rows, then runs a separate COUNT with the same contract filter.
 * That count sets the page's total.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.seltevo.bgbilling.common.dao.AbstractDaoConstant;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractPasswordLogItem;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

/**
 * Журнал смены паролей договоров (таблица contract_password_log).
 */
public class ContractPasswordLogDao
	extends AbstractDaoConstant
{
	public ContractPasswordLogDao( Connection con )
	{
		super( con, "contract_password_log", 0 );
		// lastUpdate and userId are the only sort keys mapped here. They translate to the dt and
		// uid columns.
		fields = new HashMap<>();
		fields.put( "lastUpdate", "dt" );
		fields.put( "userId", "uid" );
	}

	public void addContractPasswordLogItem( ContractPasswordLogItem item )
		throws SQLException
	{
		try( PreparedStatement ps = con.prepareStatement( "INSERT INTO " + tableName + " (cid, uid, dt) VALUES (?, ?, ?)" ) )
		{
			ps.setInt( 1, item.getContractId() );
			ps.setInt( 2, item.getUserId() );
			// The change moment is stored as a full timestamp, not a date, so entries on the same
			// day keep their order.
			ps.setTimestamp( 3, TimeUtils.convertDateToTimestamp( item.getDatetime() ) );
			ps.executeUpdate();
		}
	}

	/**
	 * Страница журнала договора в searchResult; порядок - по его сортировке (lastUpdate, userId).
	 */
	public void searchContractPasswordLogItemByContractId( SearchResult<ContractPasswordLogItem> searchResult, int contractId )
		throws SQLException
	{
		List<ContractPasswordLogItem> list = new ArrayList<>();
		String order = getSQLOrder( searchResult.getSort(), fields );
		// An empty order string falls back to newest first. When non-empty, the string replaces
		// the whole " ORDER BY ..." part, and the page LIMIT always comes after it.
		try( PreparedStatement ps = con.prepareStatement( "SELECT cid, uid, dt FROM " + tableName + " WHERE cid=?"
			+ (order.isEmpty() ? " ORDER BY dt DESC" : order) + Page.toSqlLimit( searchResult.getPage() ) ) )
		{
			ps.setInt( 1, contractId );
			try( ResultSet rs = ps.executeQuery() )
			{
				while( rs.next() )
				{
					list.add( new ContractPasswordLogItem().setContractId( rs.getInt( 1 ) ).setUserId( rs.getInt( 2 ) )
						.setDatetime( TimeUtils.convertTimestampToDate( rs.getTimestamp( 3 ) ) ) );
				}
			}
		}
		searchResult.setList( list );
		// The count ignores paging. The page therefore gets the total number of entries for the
		// contract, not the size of this page.
		try( PreparedStatement ps = con.prepareStatement( "SELECT COUNT(*) FROM " + tableName + " WHERE cid=?" ) )
		{
			ps.setInt( 1, contractId );
			try( ResultSet rs = ps.executeQuery() )
			{
				Page.setRecordCount( searchResult.getPage(), rs.next() ? rs.getInt( 1 ) : 0 );
			}
		}
	}
}
