/*
 * Reads one page of the user query log for a period, with optional user, module and action
 * filters, then the total row count for the same filters. The table is picked by the month of the
 * period start, or of the current date when no start is given. A missing table leaves the result
 * untouched. Both queries share one WHERE text and one parameter list, built in step so each
 * placeholder gets its value in order.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.BGSQueryLogParam;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.SearchResult;

/**
 * Журнал запросов пользователей: таблица query_log_ГГГГММ месяца начала периода (её пишет
 * обработчик XML-действий); модуль журнала - строка, модуль параметра - его код.
 */
public class BGSQueryLogDao
{
	private final Connection con;

	public BGSQueryLogDao( Connection con )
	{
		this.con = con;
	}

	public void getLogTable( BGSQueryLogParam param, SearchResult<BGSQueryLogEntry> searchResult )
		throws SQLException
	{
		Period period = searchResult.getPeriod();
		// Without a period or start date the current moment is used as the lower bound.
		Date from = period != null && period.getDateFrom() != null ? period.getDateFrom() : new Date();
		// Only this month's table is read; rows of the period that sit in other monthly tables are
		// not returned.
		String table = ServerUtils.getMonthTableName( "query_log", from );
		if( !ServerUtils.tableExists( con, table ) )
		{
			// Returning here leaves the list empty and the page's record count unchanged.
			return;
		}

		StringBuilder where = new StringBuilder( " WHERE dt>=?" );
		List<Object> params = new ArrayList<>();
		params.add( TimeUtils.convertDateToTimestamp( from ) );
		if( period != null && period.getDateTo() != null )
		{
			where.append( " AND dt<=?" );
			// The end date is moved to the end of its day so records from the whole last day
			// match.
			params.add( TimeUtils.convertDateToTimestamp( TimeUtils.getEndDay( period.getDateTo() ) ) );
		}
		// Example: user 7 and action "x" with no end date and no module give " WHERE dt>=? AND
		// user=? AND action=?" with parameters start, 7, "x".
		if( param != null && param.getUserId() > 0 )
		{
			where.append( " AND user=?" );
			params.add( param.getUserId() );
		}
		if( param != null && param.getModuleId() > 0 )
		{
			where.append( " AND module=?" );
			// The log keeps the module as text, so the numeric code is bound as its decimal
			// string: 5 becomes "5".
			params.add( String.valueOf( param.getModuleId() ) );
		}
		if( param != null && Utils.notBlankString( param.getAction() ) )
		{
			where.append( " AND action=?" );
			params.add( param.getAction() );
		}

		Page page = searchResult.getPage();
		// Page.toSqlLimit appends the paging clause; the COUNT query below leaves it out so it
		// counts all matching rows.
		try( PreparedStatement ps = con.prepareStatement( "SELECT * FROM " + table + where + " ORDER BY dt" + Page.toSqlLimit( page ) ) )
		{
			for( int i = 0; i < params.size(); i++ )
			{
				ps.setObject( i + 1, params.get( i ) );
			}
			try( ResultSet rs = ps.executeQuery() )
			{
				while( rs.next() )
				{
					searchResult.getList().add( new BGSQueryLogEntry().setTime( rs.getTimestamp( "dt" ) ).setUserId( rs.getInt( "user" ) )
						.setIp( rs.getString( "ip" ) ).setModule( rs.getString( "module" ) ).setAction( rs.getString( "action" ) )
						.setContractId( rs.getInt( "cid" ) ).setQuery( rs.getString( "query" ) ) );
				}
			}
		}
		try( PreparedStatement ps = con.prepareStatement( "SELECT COUNT(*) FROM " + table + where ) )
		{
			for( int i = 0; i < params.size(); i++ )
			{
				ps.setObject( i + 1, params.get( i ) );
			}
			try( ResultSet rs = ps.executeQuery() )
			{
				if( rs.next() )
				{
					// The total is stored on the same page object the caller passed in.
					Page.setRecordCount( page, rs.getInt( 1 ) );
				}
			}
		}
	}
}
