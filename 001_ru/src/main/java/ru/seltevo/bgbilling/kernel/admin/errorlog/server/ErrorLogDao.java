/*
 * Stores and reads server error records, one table per month named error_log_ plus yyyyMM, with
 * source names kept once in error_log_source and referenced by id. add creates the current month's
 * table if needed, resolves or inserts the source, then inserts the row. list counts and pages
 * rows of a single month's table under optional filters, while getMessage fetches the full text
 * that list leaves out. All statements run on the caller's connection; committing and closing it
 * stay with the caller.
 */
package ru.seltevo.bgbilling.kernel.admin.errorlog.server;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ru.seltevo.common.model.Page;

/**
 * Журнал ошибок сервера: помесячные таблицы error_log_YYYYMM (создаются при первой записи)
 * и справочник источников error_log_source.
 */
public class ErrorLogDao
{
	private final Connection con;

	public ErrorLogDao( Connection con )
	{
		this.con = con;
	}

	/** Запись журнала: код, время, модуль, источник, заголовок; текст - только в {@link #getMessage}. */
	public static class Entry
	{
		public int id;
		public Date time;
		public int moduleId;
		public String source;
		public String title;
	}

	public static String tableName( Date date )
	{
		// Formats in the default time zone, with a null date meaning now. A new SimpleDateFormat
		// is built per call because instances are not thread-safe.
		return "error_log_" + new SimpleDateFormat( "yyyyMM" ).format( date != null ? date : new Date() );
	}

	/**
	 * Пишет ошибку в таблицу текущего месяца, источник добавляется в справочник при первой встрече.
	 */
	public void add( int moduleId, String source, String title, String message )
		throws SQLException
	{
		Date now = new Date();
		String table = tableName( now );
		try( Statement st = con.createStatement() )
		{
			// Runs on every add, so the first write of a month creates that month's table. MySQL
			// syntax (backquotes, AUTO_INCREMENT) is used.
			st.executeUpdate( "CREATE TABLE IF NOT EXISTS " + table + " ("
				+ " id INT NOT NULL AUTO_INCREMENT,"
				+ " dt DATETIME NOT NULL,"
				+ " `mid` INT NOT NULL DEFAULT 0,"
				+ " source_id INT NOT NULL DEFAULT 0,"
				+ " title VARCHAR(255) NOT NULL DEFAULT '',"
				+ " message TEXT,"
				+ " PRIMARY KEY (id), KEY dt (dt), KEY `mid` (`mid`) )" );
		}
		// The source is resolved before the insert so the row stores its id. A null or empty
		// source is stored as 0.
		int sourceId = getSourceId( source );
		try( PreparedStatement ps = con.prepareStatement( "INSERT INTO " + table + " (dt, mid, source_id, title, message) VALUES (?, ?, ?, ?, ?)" ) )
		{
			ps.setTimestamp( 1, new Timestamp( now.getTime() ) );
			ps.setInt( 2, moduleId );
			ps.setInt( 3, sourceId );
			// A null title becomes empty to satisfy the NOT NULL column. The message may stay null
			// since the TEXT column allows it.
			ps.setString( 4, title != null ? title : "" );
			ps.setString( 5, message );
			ps.executeUpdate();
		}
	}

	private int getSourceId( String source )
		throws SQLException
	{
		if( source == null || source.isEmpty() )
		{
			return 0;
		}
		try( PreparedStatement ps = con.prepareStatement( "SELECT id FROM error_log_source WHERE title=?" ) )
		{
			ps.setString( 1, source );
			try( ResultSet rs = ps.executeQuery() )
			{
				if( rs.next() )
				{
					return rs.getInt( 1 );
				}
			}
		}
		// An unknown source is inserted, and its generated key is returned as the new id.
		try( PreparedStatement ps = con.prepareStatement( "INSERT INTO error_log_source (title) VALUES (?)", Statement.RETURN_GENERATED_KEYS ) )
		{
			ps.setString( 1, source );
			ps.executeUpdate();
			try( ResultSet rs = ps.getGeneratedKeys() )
			{
				rs.next();
				return rs.getInt( 1 );
			}
		}
	}

	/** Источники ошибок: {код, название}. */
	public List<String[]> sourceList()
		throws SQLException
	{
		List<String[]> result = new ArrayList<>();
		try( PreparedStatement ps = con.prepareStatement( "SELECT id, title FROM error_log_source ORDER BY title" );
			 ResultSet rs = ps.executeQuery() )
		{
			while( rs.next() )
			{
				result.add( new String[] { rs.getString( 1 ), rs.getString( 2 ) } );
			}
		}
		return result;
	}

	private boolean tableExists( String table )
		throws SQLException
	{
		// Any matching row from the metadata query counts as existing.
		try( ResultSet rs = con.getMetaData().getTables( con.getCatalog(), null, table, null ) )
		{
			return rs.next();
		}
	}

	/**
	 * Ошибки модуля за период (в таблице месяца даты начала; без даты - текущего месяца),
	 * sourceId &lt;= 0 - любой источник; открытая граница периода не ограничивает.
	 */
	public List<Entry> list( int moduleId, int sourceId, Date date1, Date date2, Page page )
		throws SQLException
	{
		List<Entry> result = new ArrayList<>();
		// The month is chosen from date1 alone, so a period spanning months reads only the first
		// month's table. A null date1 reads the current month.
		String table = tableName( date1 );
		if( !tableExists( table ) )
		{
			// With no table for that month, the page count is set to 0 and an empty list is
			// returned without querying.
			page.setRecordCount( 0 );
			return result;
		}
		StringBuilder where = new StringBuilder( " WHERE t.mid=?" );
		List<Object> params = new ArrayList<>();
		params.add( moduleId );
		if( sourceId > 0 )
		{
			where.append( " AND t.source_id=?" );
			params.add( sourceId );
		}
		if( date1 != null )
		{
			where.append( " AND t.dt>=?" );
			// Sent as an SQL DATE, so the lower bound is the start of date1's day.
			params.add( new java.sql.Date( date1.getTime() ) );
		}
		if( date2 != null )
		{
			// Adding one day with a strict < keeps the whole last day. date2 on the 10th gives dt
			// before the 11th at 00:00.
			Calendar next = Calendar.getInstance();
			next.setTime( date2 );
			next.add( Calendar.DAY_OF_MONTH, 1 );
			where.append( " AND t.dt<?" );
			params.add( new java.sql.Date( next.getTimeInMillis() ) );
		}

		// The count reuses the same WHERE and parameters, so the record count matches the filtered
		// rows the page is cut from.
		try( PreparedStatement ps = con.prepareStatement( "SELECT COUNT(*) FROM " + table + " AS t" + where ) )
		{
			setParams( ps, params );
			try( ResultSet rs = ps.executeQuery() )
			{
				rs.next();
				page.setRecordCount( rs.getInt( 1 ) );
			}
		}
		// The LEFT JOIN keeps rows whose source_id is 0 or unknown, and IFNULL shows their source
		// as empty. Rows run newest first, with id breaking ties within the same second.
		String query = "SELECT t.id, t.dt, t.mid, IFNULL(s.title, ''), t.title FROM " + table + " AS t"
			+ " LEFT JOIN error_log_source AS s ON s.id=t.source_id" + where + " ORDER BY t.dt DESC, t.id DESC" + Page.toSqlLimit( page );
		try( PreparedStatement ps = con.prepareStatement( query ) )
		{
			setParams( ps, params );
			try( ResultSet rs = ps.executeQuery() )
			{
				while( rs.next() )
				{
					Entry entry = new Entry();
					entry.id = rs.getInt( 1 );
					entry.time = rs.getTimestamp( 2 );
					entry.moduleId = rs.getInt( 3 );
					entry.source = rs.getString( 4 );
					entry.title = rs.getString( 5 );
					result.add( entry );
				}
			}
		}
		return result;
	}

	/**
	 * Текст ошибки id из таблицы месяца даты date (null - текущего месяца); null, если записи нет.
	 */
	public String getMessage( int id, Date date )
		throws SQLException
	{
		// Ids restart in each monthly table, so date must fall in the record's month. The same id
		// in another month's table is a different record.
		String table = tableName( date );
		if( !tableExists( table ) )
		{
			return null;
		}
		try( PreparedStatement ps = con.prepareStatement( "SELECT message FROM " + table + " WHERE id=?" ) )
		{
			ps.setInt( 1, id );
			try( ResultSet rs = ps.executeQuery() )
			{
				return rs.next() ? rs.getString( 1 ) : null;
			}
		}
	}

	private static void setParams( PreparedStatement ps, List<Object> params )
		throws SQLException
	{
		for( int i = 0; i < params.size(); i++ )
		{
			// JDBC parameters are 1-based. The list order matches the order of the ? marks
			// appended to the WHERE clause.
			ps.setObject( i + 1, params.get( i ) );
		}
	}
}
