/*
 * Reads and changes number resources over one connection supplied by the caller: a category tree,
 * numbers with a validity period and an optional reserve, and the use of numbers by contracts. No
 * method commits or closes the connection; each opens and closes its own statements. list builds
 * its SQL step by step, joining each number to at most one use row and filtering by status, date
 * and numeric bounds. add expands lists and ranges into zero-padded numbers before inserting them.
 */
package ru.seltevo.bgbilling.kernel.resource.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.common.TimeUtils;

/**
 * Номерные ресурсы: категории (number_resource_category), номера с периодом действия и резервом
 * (number_resource), использование номеров договорами (number_resource_use).
 */
public class NumberResourceDao
{
	private final Connection con;

	public NumberResourceDao( Connection con )
	{
		this.con = con;
	}

	/**
	 * Номер - строка: id, номер, период действия, договор, период использования, резерв до, комментарий
	 * резерва. Договор и период - использования на дату onDate (без даты - последнего использования).
	 */
	public static class Row
	{
		public int id;
		public String number;
		public Date date1, date2;
		/**
		 * Stays empty, with null use dates, when list joins no use row to the number.
		 */
		public String contract = "";
		public Date useDate1, useDate2;
		public Date reserveDate;
		public String reserveComment = "";
	}

	/** Категория дерева: {id, parentId, title}. */
	public List<String[]> categoryList()
		throws SQLException
	{
		List<String[]> result = new ArrayList<>();
		try( PreparedStatement ps = con.prepareStatement( "SELECT id, parent_id, title FROM number_resource_category ORDER BY title" );
			 ResultSet rs = ps.executeQuery() )
		{
			while( rs.next() )
			{
				result.add( new String[] { rs.getString( 1 ), rs.getString( 2 ), rs.getString( 3 ) } );
			}
		}
		return result;
	}

	/**
	 * Добавляет (id &lt;= 0) или переименовывает категорию; возвращает её код.
	 */
	public int updateCategory( int id, int parentId, String title )
		throws SQLException
	{
		// Only the title changes here; parentId is ignored, so a category cannot be moved.
		if( id > 0 )
		{
			try( PreparedStatement ps = con.prepareStatement( "UPDATE number_resource_category SET title=? WHERE id=?" ) )
			{
				ps.setString( 1, title );
				ps.setInt( 2, id );
				ps.executeUpdate();
			}
			return id;
		}
		try( PreparedStatement ps = con.prepareStatement( "INSERT INTO number_resource_category (parent_id, title) VALUES (?, ?)", PreparedStatement.RETURN_GENERATED_KEYS ) )
		{
			ps.setInt( 1, parentId );
			ps.setString( 2, title );
			ps.executeUpdate();
			try( ResultSet rs = ps.getGeneratedKeys() )
			{
				rs.next();
				return rs.getInt( 1 );
			}
		}
	}

	/**
	 * Удаляет пустую категорию: с подкатегориями или номерами - сообщение пользователю.
	 */
	public void deleteCategory( int id )
		throws SQLException, BGMessageException
	{
		// Both checks, child categories first and then numbers, run before the DELETE, so a
		// non-empty category is refused and nothing is removed.
		for( String query : new String[] { "SELECT 1 FROM number_resource_category WHERE parent_id=? LIMIT 1", "SELECT 1 FROM number_resource WHERE category_id=? LIMIT 1" } )
		{
			try( PreparedStatement ps = con.prepareStatement( query ) )
			{
				ps.setInt( 1, id );
				try( ResultSet rs = ps.executeQuery() )
				{
					if( rs.next() )
					{
						throw new BGMessageException( "Категория не пуста: в ней есть подкатегории или номера" );
					}
				}
			}
		}
		try( PreparedStatement ps = con.prepareStatement( "DELETE FROM number_resource_category WHERE id=?" ) )
		{
			ps.setInt( 1, id );
			ps.executeUpdate();
		}
	}

	/**
	 * Номера категории с отбором: status - any, free (не занят и не в резерве на дату), busy (занят),
	 * lastuse (все, с последним использованием до даты), reserved (в резерве), free_reserve (не занят),
	 * busy_reserve (занят и не в резерве); кроме any и lastuse - только действующие на дату номера.
	 * Номера from-to - границы (строкой, по числу цифр и значению).
	 */
	public List<Row> list( int categoryId, String status, Date onDate, String fromNumber, String toNumber )
		throws SQLException
	{
		// The subquery picks one use row per number, the latest by start date and then by id, so a
		// number with several uses shows only that one.
		StringBuilder query = new StringBuilder( "SELECT r.id, r.number, r.date1, r.date2, r.reserve_date, r.reserve_comment,"
			+ " u.cid, IFNULL(c.title, ''), u.date1, u.date2"
			+ " FROM number_resource AS r"
			+ " LEFT JOIN number_resource_use AS u ON u.id=(SELECT u2.id FROM number_resource_use AS u2 WHERE u2.resource_id=r.id" );
		List<Object> params = new ArrayList<>();
		// Without a date every status falls into last-use mode, so the status and validity filters
		// below are skipped and the whole category is listed.
		boolean lastUse = "lastuse".equals( status ) || onDate == null;
		if( lastUse )
		{
			if( onDate != null )
			{
				query.append( " AND u2.date1<=?" );
				params.add( TimeUtils.convertDateToSqlDate( onDate ) );
			}
		}
		else
		{
			// A use counts only if it covers onDate: it started on or before that date and is
			// either open-ended or ends on or after it.
			query.append( " AND u2.date1<=? AND (u2.date2 IS NULL OR u2.date2>=?)" );
			params.add( TimeUtils.convertDateToSqlDate( onDate ) );
			params.add( TimeUtils.convertDateToSqlDate( onDate ) );
		}
		query.append( " ORDER BY u2.date1 DESC, u2.id DESC LIMIT 1)" );
		query.append( " LEFT JOIN contract AS c ON c.id=u.cid WHERE r.category_id=?" );
		params.add( categoryId );
		if( fromNumber != null && !fromNumber.isBlank() )
		{
			// Bounds compare by length first, then as text. With from '99', '100' passes because
			// it is longer, '99' passes as equal, and '98' fails. The trimmed bound fills all
			// three placeholders.
			query.append( " AND (LENGTH(r.number)>LENGTH(?) OR (LENGTH(r.number)=LENGTH(?) AND r.number>=?))" );
			params.add( fromNumber.trim() );
			params.add( fromNumber.trim() );
			params.add( fromNumber.trim() );
		}
		if( toNumber != null && !toNumber.isBlank() )
		{
			query.append( " AND (LENGTH(r.number)<LENGTH(?) OR (LENGTH(r.number)=LENGTH(?) AND r.number<=?))" );
			params.add( toNumber.trim() );
			params.add( toNumber.trim() );
			params.add( toNumber.trim() );
		}
		// This branch runs only with a date and a status other than any or lastuse, and it keeps
		// only numbers valid on onDate. An unknown status stops after that filter and adds nothing
		// more.
		if( !"any".equals( status ) && !lastUse )
		{
			query.append( " AND r.date1<=? AND (r.date2 IS NULL OR r.date2>=?)" );
			params.add( TimeUtils.convertDateToSqlDate( onDate ) );
			params.add( TimeUtils.convertDateToSqlDate( onDate ) );
			// A number is reserved when reserve_date is on or after onDate. IFNULL makes a missing
			// reserve count as not reserved in the NOT tests.
			String reserved = "r.reserve_date>=?";
			switch( status )
			{
				case "free":
					query.append( " AND u.id IS NULL AND NOT IFNULL(" + reserved + ", FALSE)" );
					params.add( TimeUtils.convertDateToSqlDate( onDate ) );
					break;
				case "busy":
					query.append( " AND u.id IS NOT NULL" );
					break;
				case "reserved":
					query.append( " AND " + reserved );
					params.add( TimeUtils.convertDateToSqlDate( onDate ) );
					break;
				// The reserve is ignored here: a number without a current use passes whether it is
				// reserved or not.
				case "free_reserve":
					query.append( " AND u.id IS NULL" );
					break;
				case "busy_reserve":
					query.append( " AND u.id IS NOT NULL AND NOT IFNULL(" + reserved + ", FALSE)" );
					params.add( TimeUtils.convertDateToSqlDate( onDate ) );
					break;
				default:
					break;
			}
		}
		// Sorting by length first puts '9' before '10'.
		query.append( " ORDER BY LENGTH(r.number), r.number" );

		List<Row> result = new ArrayList<>();
		try( PreparedStatement ps = con.prepareStatement( query.toString() ) )
		{
			// Values were added in the same order the SQL fragments were appended, so index i+1
			// matches the i-th placeholder.
			for( int i = 0; i < params.size(); i++ )
			{
				ps.setObject( i + 1, params.get( i ) );
			}
			try( ResultSet rs = ps.executeQuery() )
			{
				while( rs.next() )
				{
					Row row = new Row();
					row.id = rs.getInt( 1 );
					row.number = rs.getString( 2 );
					row.date1 = rs.getDate( 3 );
					row.date2 = rs.getDate( 4 );
					row.reserveDate = rs.getDate( 5 );
					row.reserveComment = rs.getString( 6 );
					// A non-null cid shows that a use row was joined; only then are the contract
					// and use dates read.
					if( rs.getObject( 7 ) != null )
					{
						row.contract = rs.getString( 8 );
						row.useDate1 = rs.getDate( 9 );
						row.useDate2 = rs.getDate( 10 );
					}
					result.add( row );
				}
			}
		}
		return result;
	}

	/**
	 * Добавляет номера в категорию с даты date: список через запятую, пробел или перевод строки,
	 * диапазон - "первый-последний" (одной длины). Уже заведённый номер - сообщение пользователю.
	 */
	public int add( int categoryId, Date date, String numbers )
		throws SQLException, BGMessageException
	{
		List<String> list = new ArrayList<>();
		// Separators are commas, semicolons and whitespace; a leading separator gives an empty
		// first token, which is skipped. For '0010-0012, 015' the range gives 0010, 0011 and 0012
		// and the single token gives 015, so 4 numbers are added.
		for( String token : numbers.split( "[,;\\s]+" ) )
		{
			if( token.isEmpty() )
			{
				continue;
			}
			// Only the first hyphen splits a range; in '1-2-3' the right side '2-3' fails the
			// digit check.
			int pos = token.indexOf( '-' );
			if( pos < 0 )
			{
				checkNumber( token );
				list.add( token );
				continue;
			}
			String first = token.substring( 0, pos ), last = token.substring( pos + 1 );
			checkNumber( first );
			checkNumber( last );
			// Equal lengths make text order match numeric order, and a number of at most 18 digits
			// fits in a long.
			if( first.length() != last.length() || first.compareTo( last ) > 0 || first.length() > 18 )
			{
				throw new BGMessageException( "Неверный диапазон номеров: " + token );
			}
			for( long n = Long.parseLong( first ); n <= Long.parseLong( last ); n++ )
			{
				String number = String.valueOf( n );
				list.add( "0".repeat( first.length() - number.length() ) + number );
			}
		}
		// Numbers are checked and inserted one by one in list order. When a duplicate throws, the
		// earlier numbers are already inserted on this connection. A number repeated in the input
		// is also caught, because its first copy is already in the table when the second is
		// checked.
		try( PreparedStatement check = con.prepareStatement( "SELECT 1 FROM number_resource WHERE number=?" );
			 PreparedStatement ps = con.prepareStatement( "INSERT INTO number_resource (category_id, number, date1, reserve_comment) VALUES (?, ?, ?, '')" ) )
		{
			for( String number : list )
			{
				check.setString( 1, number );
				try( ResultSet rs = check.executeQuery() )
				{
					if( rs.next() )
					{
						throw new BGMessageException( "Номер " + number + " уже заведён" );
					}
				}
				ps.setInt( 1, categoryId );
				ps.setString( 2, number );
				ps.setDate( 3, TimeUtils.convertDateToSqlDate( date ) );
				ps.executeUpdate();
			}
		}
		return list.size();
	}

	private static void checkNumber( String number )
		throws BGMessageException
	{
		// Accepts at least one digit 0-9 and nothing else; an empty side of a range such as '-5'
		// fails here.
		if( !number.matches( "\\d+" ) )
		{
			throw new BGMessageException( "Неверный номер: " + number );
		}
	}

	/**
	 * Удаляет номера; номер, который использовался договором, не удаляется - сообщение пользователю.
	 */
	public void delete( List<Integer> ids )
		throws SQLException, BGMessageException
	{
		// A number with any use row is refused. Ids are handled in order, so the numbers before
		// the refused one are already deleted.
		try( PreparedStatement check = con.prepareStatement( "SELECT r.number FROM number_resource_use AS u JOIN number_resource AS r ON r.id=u.resource_id WHERE u.resource_id=? LIMIT 1" );
			 PreparedStatement ps = con.prepareStatement( "DELETE FROM number_resource WHERE id=?" ) )
		{
			for( int id : ids )
			{
				check.setInt( 1, id );
				try( ResultSet rs = check.executeQuery() )
				{
					if( rs.next() )
					{
						throw new BGMessageException( "Номер " + rs.getString( 1 ) + " использовался договором, удалить нельзя" );
					}
				}
				ps.setInt( 1, id );
				ps.executeUpdate();
			}
		}
	}

	public void updatePeriod( List<Integer> ids, Date date1, Date date2 )
		throws SQLException, BGMessageException
	{
		// date2 may be null for an open end, and equal dates are allowed.
		if( date1 == null || (date2 != null && date2.before( date1 )) )
		{
			throw new BGMessageException( "Неверный период ресурсов" );
		}
		try( PreparedStatement ps = con.prepareStatement( "UPDATE number_resource SET date1=?, date2=? WHERE id=?" ) )
		{
			for( int id : ids )
			{
				ps.setDate( 1, TimeUtils.convertDateToSqlDate( date1 ) );
				ps.setDate( 2, TimeUtils.convertDateToSqlDate( date2 ) );
				ps.setInt( 3, id );
				ps.executeUpdate();
			}
		}
	}

	/**
	 * Moves numbers to another category, unlike updateCategory(int, int, String), which changes
	 * the categories themselves.
	 */
	public void updateCategory( List<Integer> ids, int categoryId )
		throws SQLException
	{
		try( PreparedStatement ps = con.prepareStatement( "UPDATE number_resource SET category_id=? WHERE id=?" ) )
		{
			for( int id : ids )
			{
				ps.setInt( 1, categoryId );
				ps.setInt( 2, id );
				ps.executeUpdate();
			}
		}
	}

	/**
	 * Резерв номера до даты date с комментарием; date == null - снять резерв.
	 */
	public void setReserve( int id, Date date, String comment )
		throws SQLException
	{
		try( PreparedStatement ps = con.prepareStatement( "UPDATE number_resource SET reserve_date=?, reserve_comment=? WHERE id=?" ) )
		{
			ps.setDate( 1, TimeUtils.convertDateToSqlDate( date ) );
			// The comment is kept only together with a reserve date, so clearing the reserve also
			// blanks the comment.
			ps.setString( 2, date != null && comment != null ? comment : "" );
			ps.setInt( 3, id );
			ps.executeUpdate();
		}
	}

	/** История использования номера: {договор, с, по}, новые первыми. */
	public List<Object[]> useHistory( int id )
		throws SQLException
	{
		List<Object[]> result = new ArrayList<>();
		// Shows the contract id instead of the title when no contract row matches.
		try( PreparedStatement ps = con.prepareStatement( "SELECT IFNULL(c.title, u.cid), u.date1, u.date2 FROM number_resource_use AS u"
			+ " LEFT JOIN contract AS c ON c.id=u.cid WHERE u.resource_id=? ORDER BY u.date1 DESC, u.id DESC" ) )
		{
			ps.setInt( 1, id );
			try( ResultSet rs = ps.executeQuery() )
			{
				while( rs.next() )
				{
					result.add( new Object[] { rs.getString( 1 ), rs.getDate( 2 ), rs.getDate( 3 ) } );
				}
			}
		}
		return result;
	}
}
