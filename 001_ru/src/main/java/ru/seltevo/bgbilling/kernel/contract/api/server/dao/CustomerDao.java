/*
 * Stores counterparties as a JSON document in customer.data under a top-level "customer" object,
 * together with their account numbers, time-bounded links to contracts, and employees. Writing a
 * field is a read-modify-write sequence. getCustomerDataJson loads the document, put walks a slash
 * path and creates missing objects, and saveData writes the whole document back. A customer_log
 * row then records the path, value and user, and getCustomerParameterHistory reads those rows.
 * Searches turn the same slash keys into SQL JSON paths through toJsonPath. setCustomerLink closes
 * a contract's current link before inserting the new open-ended one.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.customer.CustomerAccount;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.customer.CustomerContract;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.customer.CustomerLink;
import ru.seltevo.bgbilling.kernel.customer.common.bean.Customer;
import ru.seltevo.bgbilling.kernel.customer.common.bean.CustomerContactType;
import ru.seltevo.bgbilling.kernel.customer.common.bean.CustomerEmployee;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.PeriodWithTime;
import ru.seltevo.common.model.SearchResult;

/**
 * Контрагенты. Данные контрагента - JSON (объект customer) в таблице customer; поле данных
 * адресуется путём ("/customer/fio/first"), каждое изменение поля пишется в customer_log.
 * Привязки к договорам - customer_link (период), лицевые счета - customer_account, сотрудники
 * юридических лиц - customer_employee.
 */
public class CustomerDao
{
	private final Connection con;

	public CustomerDao( Connection con )
	{
		this.con = con;
	}

	/**
	 * This is a correlated subquery that needs the outer alias c. It counts links whose end is
	 * unset or later than the database clock's NOW(). Every query read through getCustomerFromRS
	 * must select it as contract_count.
	 */
	private static final String CONTRACT_COUNT = "(SELECT COUNT(*) FROM customer_link AS l WHERE l.customer_id=c.id AND (l.date2 IS NULL OR l.date2>NOW()))";

	private Customer getCustomerFromRS( ResultSet rs )
		throws SQLException
	{
		return new Customer().setId( rs.getInt( "id" ) ).setCustomerType( Customer.CustomerType.defineType( rs.getString( "type" ) ) )
			.setData( rs.getString( "data" ) ).setContractCount( rs.getInt( "contract_count" ) );
	}

	/**
	 * Контрагент, null - нет такого.
	 */
	public Customer getCustomer( int customerId )
		throws SQLException
	{
		try( PreparedStatement ps = con.prepareStatement( "SELECT c.*, " + CONTRACT_COUNT + " AS contract_count FROM customer AS c WHERE c.id=?" ) )
		{
			ps.setInt( 1, customerId );
			try( ResultSet rs = ps.executeQuery() )
			{
				return rs.next() ? getCustomerFromRS( rs ) : null;
			}
		}
	}

	/**
	 * Данные контрагента; у нового контрагента - пустой объект customer.
	 */
	public JSONObject getCustomerDataJson( int customerId )
		throws SQLException, BGMessageException
	{
		Customer customer = getCustomer( customerId );
		if( customer == null )
		{
			throw new BGMessageException( "Контрагент не найден: " + customerId );
		}
		// Null or blank data becomes an empty object. The "customer" object is added only in
		// memory, so /customer/... paths always have a root. It reaches the database only when a
		// caller saves.
		JSONObject data = Utils.notBlankString( customer.getData() ) ? new JSONObject( customer.getData() ) : new JSONObject();
		if( !data.has( "customer" ) )
		{
			data.put( "customer", new JSONObject() );
		}
		return data;
	}

	/**
	 * Значение поля данных строкой, "" - поле не задано.
	 */
	public String getCustomerParameter( int customerId, String fieldKey )
		throws SQLException, BGMessageException
	{
		// optQuery takes a JSON Pointer and returns null when any step of the path is missing,
		// which yields "". Arrays and objects come back as their JSON text.
		Object value = getCustomerDataJson( customerId ).optQuery( fieldKey );
		return value == null ? "" : value.toString();
	}

	private void saveData( int customerId, JSONObject data )
		throws SQLException
	{
		try( PreparedStatement ps = con.prepareStatement( "UPDATE customer SET data=? WHERE id=?" ) )
		{
			ps.setString( 1, data.toString() );
			ps.setInt( 2, customerId );
			ps.executeUpdate();
		}
	}

	/**
	 * Записывает value в поле path ("/customer/fio/first"), создавая недостающие объекты пути.
	 */
	private static void put( JSONObject data, String path, Object value )
		throws BGMessageException
	{
		// The path must start with "/" and have at least one character after it. For example,
		// null, "customer" and "/" are all rejected.
		if( path == null || !path.startsWith( "/" ) || path.length() < 2 )
		{
			throw new BGMessageException( "Неверный ключ поля: " + path );
		}
		// For example, "/customer/fio/first" splits to [customer, fio, first]. The loop walks or
		// creates customer and fio, and the last name receives the value. optJSONObject returns
		// null for a non-object member, so such a member on the path is replaced by a new empty
		// object.
		String[] names = path.substring( 1 ).split( "/" );
		JSONObject node = data;
		for( int i = 0; i < names.length - 1; i++ )
		{
			JSONObject child = node.optJSONObject( names[i] );
			if( child == null )
			{
				child = new JSONObject();
				node.put( names[i], child );
			}
			node = child;
		}
		node.put( names[names.length - 1], value );
	}

	private String updateField( int customerId, String path, Object value, int userId )
		throws SQLException, BGMessageException
	{
		// The whole document is rewritten on every field change, and the data is saved before the
		// log row is inserted. A failing path throws before anything is written.
		JSONObject data = getCustomerDataJson( customerId );
		put( data, path, value );
		saveData( customerId, data );
		// String.valueOf turns arrays and objects into their JSON text. The same text is logged
		// and returned, so the caller sees exactly what the history will show.
		String text = String.valueOf( value );
		try( PreparedStatement ps = con.prepareStatement( "INSERT INTO customer_log (customer_id, field_key, value, dt, user_id) VALUES (?, ?, ?, ?, ?)" ) )
		{
			ps.setInt( 1, customerId );
			ps.setString( 2, path );
			ps.setString( 3, text );
			// The log time comes from the application clock, while link queries elsewhere use the
			// database's NOW().
			ps.setTimestamp( 4, new Timestamp( System.currentTimeMillis() ) );
			ps.setInt( 5, userId );
			ps.executeUpdate();
		}
		return text;
	}

	/**
	 * @return записанное значение
	 */
	public String updateCustomerFieldValue( int customerId, String fieldKey, String fieldValue, int userId )
		throws SQLException, BGMessageException
	{
		return updateField( customerId, fieldKey, Utils.maskNull( fieldValue ), userId );
	}

	/**
	 * Контакты вида contactType: text - JSON-массив контактов (объекты с value и, для почты, name).
	 */
	public String updateCustomerContact( int customerId, CustomerContactType contactType, String text, int userId )
		throws SQLException, BGMessageException
	{
		// Blank text becomes "[]", so clearing a contact stores an empty array under
		// contactType.key. Text that is not a JSON array makes the JSONArray constructor throw
		// before anything is saved.
		return updateField( customerId, contactType.key, new JSONArray( Utils.maskBlank( text, "[]" ) ), userId );
	}

	/**
	 * Банковские реквизиты: JSON-массив или один объект (account, bik).
	 */
	public String updateCustomerBank( int customerId, String text, int userId )
		throws SQLException, BGMessageException
	{
		String json = Utils.maskBlank( text, "[]" ).trim();
		// After trimming, the first character alone chooses the type. Text starting with "[" is
		// parsed as an array, and anything else as an object. Blank input becomes an empty array.
		return updateField( customerId, "/customer/bank", json.startsWith( "[" ) ? new JSONArray( json ) : new JSONObject( json ), userId );
	}

	/**
	 * Последние lastRecordCount изменений поля JSON-массивом: time, userId, value.
	 */
	public String getCustomerParameterHistory( int customerId, String fieldKey, int lastRecordCount )
		throws SQLException
	{
		JSONArray result = new JSONArray();
		try( PreparedStatement ps = con.prepareStatement( "SELECT dt, user_id, value FROM customer_log WHERE customer_id=? AND field_key=? ORDER BY dt DESC, id DESC LIMIT ?" ) )
		{
			ps.setInt( 1, customerId );
			ps.setString( 2, fieldKey );
			// A negative count is clamped to 0, which returns an empty array. Entries with the
			// same dt are ordered by id, newest first.
			ps.setInt( 3, Math.max( lastRecordCount, 0 ) );
			try( ResultSet rs = ps.executeQuery() )
			{
				while( rs.next() )
				{
					result.put( new JSONObject().put( "time", TimeUtils.format( rs.getTimestamp( 1 ), "dd.MM.yyyy HH:mm:ss" ) ).put( "userId", rs.getInt( 2 ) )
						.put( "value", rs.getString( 3 ) ) );
				}
			}
		}
		return result.toString();
	}

	/**
	 * Новый контрагент с пустыми данными.
	 */
	public int getNewCustomerId( Customer.CustomerType type )
		throws SQLException
	{
		try( PreparedStatement ps = con.prepareStatement( "INSERT INTO customer (type, data) VALUES (?, ?)", Statement.RETURN_GENERATED_KEYS ) )
		{
			ps.setString( 1, type.getType() );
			// The new row is seeded with {"customer":{}}, the same shape getCustomerDataJson
			// guarantees. Its id is read back from the generated keys.
			ps.setString( 2, new JSONObject().put( "customer", new JSONObject() ).toString() );
			ps.executeUpdate();
			return ServerUtils.lastInsertId( ps );
		}
	}

	public void deleteCustomer( int customerId )
		throws SQLException
	{
		// Dependent rows are removed first and the customer row last. Contract links are deleted
		// outright rather than closed by date.
		for( String table : new String[] { "customer_link", "customer_account", "customer_employee", "customer_log" } )
		{
			execute( "DELETE FROM " + table + " WHERE customer_id=?", customerId );
		}
		execute( "DELETE FROM customer WHERE id=?", customerId );
	}

	/**
	 * Контрагенты с полем key, равным value, JSON-массивом: id, type, title (имя или ФИО), inn,
	 * passport (серия и номер паспорта).
	 */
	public JSONArray searchByKey( Customer.CustomerType type, String key, String value )
		throws SQLException
	{
		JSONArray result = new JSONArray();
		// The match is exact equality on the unquoted JSON value at the given path, limited to one
		// customer type and ordered by id.
		try( PreparedStatement ps = con.prepareStatement( "SELECT c.*, " + CONTRACT_COUNT + " AS contract_count FROM customer AS c"
			+ " WHERE c.type=? AND JSON_UNQUOTE(JSON_EXTRACT(c.data, ?))=? ORDER BY c.id" ) )
		{
			ps.setString( 1, type.getType() );
			ps.setString( 2, toJsonPath( key ) );
			ps.setString( 3, value );
			try( ResultSet rs = ps.executeQuery() )
			{
				while( rs.next() )
				{
					Customer customer = getCustomerFromRS( rs );
					// Blank data is parsed as "{}", so missing fields yield empty strings rather
					// than an exception.
					JSONObject data = new JSONObject( Utils.maskBlank( customer.getData(), "{}" ) );
					result.put( new JSONObject().put( "id", customer.getId() ).put( "type", type.getType() ).put( "title", getTitle( customer ) )
						.put( "inn", String.valueOf( Optional.ofNullable( data.optQuery( Customer.Keys.INN.key() ) ).orElse( "" ) ) )
						.put( "passport", Utils.maskNull( String.valueOf( Optional.ofNullable( data.optQuery( Customer.CustomerFizDocument.PASSPORT_RF_SERIAL.key() ) ).orElse( "" ) ) )
							+ Optional.ofNullable( data.optQuery( Customer.CustomerFizDocument.PASSPORT_RF_NUMBER.key() ) ).orElse( "" ) )
						.put( "contractCount", customer.getContractCount() ) );
				}
			}
		}
		return result;
	}

	/**
	 * Имя юридического лица или ФИО физического.
	 */
	public static String getTitle( Customer customer )
	{
		// A customer without data gets an empty title before any conversion to the typed views is
		// tried.
		if( Utils.isBlankString( customer.getData() ) )
		{
			return "";
		}
		if( customer.getCustomerType() == Customer.CustomerType.JUR_CUSTOMER )
		{
			return customer.toCustomerU().getName();
		}
		var f = customer.toCustomerF();
		// The three parts are joined with spaces, then trimmed, then runs of whitespace collapse.
		// For example, parts "A", "" and "C" give "A  C", which becomes "A C".
		return (f.getNameLast() + " " + f.getNameFirst() + " " + f.getNameMiddle()).trim().replaceAll( "\\s+", " " );
	}

	/**
	 * "/customer/fio/first" - "$.customer.fio.first".
	 */
	private static String toJsonPath( String key )
	{
		// A null key becomes "$", the root of the document.
		return "$" + Utils.maskNull( key ).replace( '/', '.' );
	}

	/**
	 * Страница контрагентов типа customerType (null - всех) в searchResult; filters - поля данных
	 * (ключ - путь), содержащие значение.
	 */
	public void searchCustomer( SearchResult<Customer> searchResult, Customer.CustomerType customerType, List<KeyValue> filters )
		throws SQLException
	{
		// "1=1" lets each condition be appended uniformly as " AND ...". params collects values in
		// placeholder order and is reused for both queries.
		StringBuilder where = new StringBuilder( " WHERE 1=1" );
		List<Object> params = new ArrayList<>();
		if( customerType != null )
		{
			where.append( " AND c.type=?" );
			params.add( customerType.getType() );
		}
		if( filters != null )
		{
			for( KeyValue filter : filters )
			{
				// Filters with a blank key or value are skipped. The value is trimmed and wrapped
				// in %, so it matches as a substring. Any % or _ inside it act as LIKE wildcards.
				if( Utils.notBlankString( filter.getKey() ) && Utils.notBlankString( filter.getValue() ) )
				{
					where.append( " AND JSON_UNQUOTE(JSON_EXTRACT(c.data, ?)) LIKE ?" );
					params.add( toJsonPath( filter.getKey() ) );
					params.add( "%" + filter.getValue().trim() + "%" );
				}
			}
		}
		Page page = searchResult.getPage();
		List<Customer> list = new ArrayList<>();
		try( PreparedStatement ps = con.prepareStatement( "SELECT c.*, " + CONTRACT_COUNT + " AS contract_count FROM customer AS c" + where + " ORDER BY c.id"
			+ Page.toSqlLimit( page ) ) )
		{
			setParams( ps, params );
			try( ResultSet rs = ps.executeQuery() )
			{
				while( rs.next() )
				{
					list.add( getCustomerFromRS( rs ) );
				}
			}
		}
		searchResult.setList( list );
		// The count uses the same conditions without a LIMIT, so the page gets the full number of
		// matches.
		try( PreparedStatement ps = con.prepareStatement( "SELECT COUNT(*) FROM customer AS c" + where ) )
		{
			setParams( ps, params );
			try( ResultSet rs = ps.executeQuery() )
			{
				Page.setRecordCount( page, rs.next() ? rs.getInt( 1 ) : 0 );
			}
		}
	}

	// ---------- лицевые счета ----------

	public List<CustomerAccount> customerAccounts( int customerId )
		throws SQLException
	{
		List<CustomerAccount> result = new ArrayList<>();
		try( PreparedStatement ps = con.prepareStatement( "SELECT customer_id, account, contract_id FROM customer_account WHERE customer_id=? ORDER BY account" ) )
		{
			ps.setInt( 1, customerId );
			try( ResultSet rs = ps.executeQuery() )
			{
				while( rs.next() )
				{
					result.add( new CustomerAccount().setCustomerId( rs.getInt( 1 ) ).setAccount( rs.getLong( 2 ) ).setContractId( rs.getInt( 3 ) ) );
				}
			}
		}
		return result;
	}

	/**
	 * Добавляет лицевой счёт; account &lt;= 0 - следующий свободный номер.
	 */
	public CustomerAccount customerAccountAdd( int customerId, long account, int userId )
		throws SQLException, BGMessageException
	{
		if( account <= 0 )
		{
			// The next number is one above the highest account across all customers. It is 1 when
			// the table is empty; for example, a maximum of 1005 gives 1006.
			try( PreparedStatement ps = con.prepareStatement( "SELECT IFNULL(MAX(account), 0) + 1 FROM customer_account" );
				ResultSet rs = ps.executeQuery() )
			{
				rs.next();
				account = rs.getLong( 1 );
			}
		}
		else if( customerByCustomerAccount( account ) != null )
		{
			throw new BGMessageException( "Лицевой счёт " + account + " уже занят" );
		}
		// The account starts with contract_id 0 until customerAccountSet assigns a contract.
		execute( "INSERT INTO customer_account (customer_id, account, contract_id) VALUES (?, ?, 0)", customerId, account );
		return new CustomerAccount().setCustomerId( customerId ).setAccount( account );
	}

	/**
	 * Закрепляет лицевой счёт контрагента за договором (и за его текущей привязкой).
	 */
	public void customerAccountSet( int customerId, int contractId, long account )
		throws SQLException
	{
		execute( "UPDATE customer_account SET contract_id=? WHERE customer_id=? AND account=?", contractId, customerId, account );
		// The account is also copied onto the contract's current link, meaning one whose end is
		// unset or in the future.
		execute( "UPDATE customer_link SET account=? WHERE customer_id=? AND contract_id=? AND (date2 IS NULL OR date2>NOW())", account, customerId, contractId );
	}

	public void customerAccountDelete( int customerId, long account )
		throws SQLException
	{
		execute( "DELETE FROM customer_account WHERE customer_id=? AND account=?", customerId, account );
	}

	public Customer customerByCustomerAccount( long account )
		throws SQLException
	{
		try( PreparedStatement ps = con.prepareStatement( "SELECT customer_id FROM customer_account WHERE account=?" ) )
		{
			ps.setLong( 1, account );
			try( ResultSet rs = ps.executeQuery() )
			{
				return rs.next() ? getCustomer( rs.getInt( 1 ) ) : null;
			}
		}
	}

	// ---------- привязки к договорам ----------

	/**
	 * Привязка договора, действующая в момент time.
	 */
	public Optional<CustomerLink> getCustomerLink( int contractId, LocalDateTime time )
		throws SQLException
	{
		// A link is active when date1 <= time < date2, so the end is exclusive. If links overlap,
		// the one that started latest wins.
		try( PreparedStatement ps = con.prepareStatement( "SELECT * FROM customer_link WHERE contract_id=? AND date1<=? AND (date2 IS NULL OR date2>?) ORDER BY date1 DESC" ) )
		{
			ps.setInt( 1, contractId );
			ps.setTimestamp( 2, Timestamp.valueOf( time ) );
			ps.setTimestamp( 3, Timestamp.valueOf( time ) );
			try( ResultSet rs = ps.executeQuery() )
			{
				if( rs.next() )
				{
					return Optional.of( new CustomerLink().setContractId( rs.getInt( "contract_id" ) ).setCustomerId( rs.getInt( "customer_id" ) )
						.setCustomerAccount( rs.getLong( "account" ) ).setPeriod( new PeriodWithTime( rs.getTimestamp( "date1" ), rs.getTimestamp( "date2" ) ) ) );
				}
			}
		}
		return Optional.empty();
	}

	public void addCustomerLink( CustomerLink link )
		throws SQLException
	{
		execute( "INSERT INTO customer_link (customer_id, contract_id, account, date1, date2) VALUES (?, ?, ?, ?, ?)", link.getCustomerId(), link.getContractId(),
			link.getCustomerAccount(), TimeUtils.convertDateToTimestamp( link.getPeriod().getDateFrom() ),
			TimeUtils.convertDateToTimestamp( link.getPeriod().getDateTo() ) );
	}

	/**
	 * Привязывает договор к контрагенту с момента time; прежняя привязка договора закрывается.
	 */
	public void setCustomerLink( int contractId, int customerId, LocalDateTime time )
		throws SQLException, BGMessageException
	{
		// The customer's existence is checked before anything changes, so a bad id leaves the old
		// link untouched.
		if( getCustomer( customerId ) == null )
		{
			throw new BGMessageException( "Контрагент не найден: " + customerId );
		}
		setCustomerUnlinkContract( contractId, time );
		// The new link starts at time and has no end. The old link was closed at the same moment,
		// and ends are exclusive, so at most one of the two matches getCustomerLink at any
		// instant.
		addCustomerLink( new CustomerLink().setContractId( contractId ).setCustomerId( customerId ).setPeriod( new PeriodWithTime( time, null ) ) );
	}

	/**
	 * Закрывает привязку договора моментом time; false - договор не был привязан.
	 */
	public boolean setCustomerUnlinkContract( int contractId, LocalDateTime time )
		throws SQLException
	{
		// The condition matches exactly the links active at time and sets their end to time. A
		// link that starts exactly at time ends up with a zero-length period.
		try( PreparedStatement ps = con.prepareStatement( "UPDATE customer_link SET date2=? WHERE contract_id=? AND date1<=? AND (date2 IS NULL OR date2>?)" ) )
		{
			ps.setTimestamp( 1, Timestamp.valueOf( time ) );
			ps.setInt( 2, contractId );
			ps.setTimestamp( 3, Timestamp.valueOf( time ) );
			ps.setTimestamp( 4, Timestamp.valueOf( time ) );
			return ps.executeUpdate() > 0;
		}
	}

	/**
	 * Договоры, привязанные к контрагенту в момент time.
	 */
	public List<CustomerContract> getCustomerContracts( int customerId, LocalDateTime time )
		throws SQLException
	{
		List<CustomerContract> result = new ArrayList<>();
		// The inner join drops links whose contract row no longer exists. Contracts are ordered by
		// title.
		try( PreparedStatement ps = con.prepareStatement( "SELECT l.contract_id, c.title, c.comment, l.account FROM customer_link AS l"
			+ " INNER JOIN contract AS c ON c.id=l.contract_id WHERE l.customer_id=? AND l.date1<=? AND (l.date2 IS NULL OR l.date2>?) ORDER BY c.title" ) )
		{
			ps.setInt( 1, customerId );
			ps.setTimestamp( 2, Timestamp.valueOf( time ) );
			ps.setTimestamp( 3, Timestamp.valueOf( time ) );
			try( ResultSet rs = ps.executeQuery() )
			{
				while( rs.next() )
				{
					result.add( new CustomerContract().setContractId( rs.getInt( 1 ) ).setTitle( rs.getString( 2 ) ).setComment( rs.getString( 3 ) )
						.setAccount( rs.getLong( 4 ) ) );
				}
			}
		}
		return result;
	}

	// ---------- сотрудники ----------

	public List<CustomerEmployee> customerEmployeeList( int customerId )
		throws SQLException
	{
		List<CustomerEmployee> result = new ArrayList<>();
		try( PreparedStatement ps = con.prepareStatement( "SELECT * FROM customer_employee WHERE customer_id=? ORDER BY fio" ) )
		{
			ps.setInt( 1, customerId );
			try( ResultSet rs = ps.executeQuery() )
			{
				while( rs.next() )
				{
					result.add( new CustomerEmployee().setCustomerId( rs.getInt( "customer_id" ) ).setUuid( rs.getString( "uuid" ) )
						.setPosition( rs.getString( "position" ) ).setFio( rs.getString( "fio" ) ).setPhone( rs.getString( "phone" ) )
						.setMobile( rs.getString( "mobile" ) ).setEmail( rs.getString( "email" ) ).setComment( rs.getString( "comment" ) )
						.setBirthday( localDate( rs, "birthday" ) ).setAddress( rs.getString( "address" ) )
						.setDocumentSerial( rs.getString( "doc_serial" ) ).setDocumentNumber( rs.getString( "doc_number" ) )
						.setDocumentWhoGive( rs.getString( "doc_who_give" ) ).setDocumentWhenGive( localDate( rs, "doc_when_give" ) )
						.setDateFrom( localDate( rs, "date1" ) ).setDateTo( localDate( rs, "date2" ) ) );
				}
			}
		}
		return result;
	}

	private static java.time.LocalDate localDate( ResultSet rs, String column )
		throws SQLException
	{
		java.sql.Date date = rs.getDate( column );
		// An SQL NULL date becomes null instead of throwing.
		return date != null ? date.toLocalDate() : null;
	}

	/**
	 * Новый сотрудник (uuid не задан) или изменение существующего.
	 * @return uuid сотрудника
	 */
	public String customerEmployeeUpdate( int customerId, CustomerEmployee e, int userId )
		throws SQLException
	{
		// A blank uuid means a new employee with a fresh random UUID. Otherwise the row with this
		// customer and uuid is updated, and none is changed if no such row exists.
		boolean update = Utils.notBlankString( e.getUuid() );
		String uuid = update ? e.getUuid() : UUID.randomUUID().toString();
		String fields = "position=?, fio=?, phone=?, mobile=?, email=?, comment=?, birthday=?, address=?, doc_serial=?, doc_number=?, doc_who_give=?, doc_when_give=?, date1=?, date2=?";
		// Both statements list the fields first and customer_id and uuid last, in the same order.
		// That lets the single parameter list below fit either query.
		String query = update ? "UPDATE customer_employee SET " + fields + " WHERE customer_id=? AND uuid=?"
			: "INSERT INTO customer_employee SET " + fields + ", customer_id=?, uuid=?";
		execute( query, e.getPosition(), e.getFio(), e.getPhone(), e.getMobile(), e.getEmail(), e.getComment(), e.getBirthday(), e.getAddress(),
			e.getDocumentSerial(), e.getDocumentNumber(), e.getDocumentWhoGive(), e.getDocumentWhenGive(), e.getDateFrom(), e.getDateTo(), customerId, uuid );
		return uuid;
	}

	public String customerEmployeeDelete( int customerId, String uuid, int userId )
		throws SQLException
	{
		// The uuid is returned whether or not a row was actually deleted.
		execute( "DELETE FROM customer_employee WHERE customer_id=? AND uuid=?", customerId, uuid );
		return uuid;
	}

	private void setParams( PreparedStatement ps, List<Object> params )
		throws SQLException
	{
		for( int i = 0; i < params.size(); i++ )
		{
			// JDBC parameter positions start at 1, so list index i binds to position i + 1.
			ps.setObject( i + 1, params.get( i ) );
		}
	}

	private void execute( String query, Object... params )
		throws SQLException
	{
		// Each call prepares, binds and runs one update statement and then closes it. Callers that
		// loop, such as deleteCustomer, therefore prepare a statement per call.
		try( PreparedStatement ps = con.prepareStatement( query ) )
		{
			setParams( ps, java.util.Arrays.asList( params ) );
			ps.executeUpdate();
		}
	}
}
