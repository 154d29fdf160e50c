/*
 * Searches contracts for one request and writes each match as an item element under a contracts
 * element, with paging attributes and a total count. doAction reads the request flags into the
 * shared filter, parameters and showClosed fields. It then picks one select method from the type
 * parameter's leading letter and number. Each select method builds a WHERE clause, lets
 * addUserPermission append access conditions and joins, runs a paged list query through
 * executeQuery1 (or its own loop), and runs a count query through executeQuery2. The count lands
 * in the records field, which doAction reads only after the select method returns.
 */
package seltevo.billing.server.contract.action;

import seltevo.billing.server.ActionConType;
import seltevo.billing.server.contract.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Optional;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.kernel.container.security.server.PermissionOfRoles;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;
import ru.seltevo.bgbilling.kernel.module.common.bean.User;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Page;

@ActionConType(2)
public class ActionFindContract
	extends ActionBase
{
	/**
	 * Paging settings read in doAction; each select method turns them into a LIMIT clause, and
	 * doAction writes the record count back into them after the search.
	 */
	private Page page = null;
	/**
	 * Total number of matches from the last count query; it stays 0 when a select method returns
	 * early or no branch runs.
	 */
	private int records = 0;
	/**
	 * SQL fragment shared by every search. It holds literal del and fc conditions and, when closed
	 * rows are hidden, one date placeholder, so each select method must bind today's date at that
	 * placeholder's position.
	 */
	private String filter = "";
	/**
	 * Comma-separated parameter ids, already reduced by toIdList to integer items so they can be
	 * inlined into IN lists.
	 */
	private String parameters = null;
	/**
	 * When false, the filter carries a date placeholder, so every prepared statement in the select
	 * methods binds the current date.
	 */
	private boolean showClosed = true;

	@Override
	public void doAction()
		throws Exception
	{
		// del defaults to -1, so only an explicit 0 adds the del=0 condition; any other value
		// leaves that column unfiltered.
		int del = getIntParameter("del", -1);
		// fc is inlined only when 0 or greater, e.g. fc=2 gives " AND fc=2 "; the default -1 adds
		// nothing.
		int fc  = getIntParameter("fc",  -1);
		boolean showSub = getIntParameter("show_sub", 1) > 0;
		showClosed = getIntParameter("show_closed", 1) > 0;

		// The type is one letter followed by a number, e.g. "c3" or "o8": "c" searches contract
		// parameter tables and "o" searches object parameter tables.
		String type = getParameter("type", null);

		filter = (del == 0 ? " AND del=0 " : "") +
				(fc > -1   ? " AND fc=" + fc + " " : "");

		// With show_sub=0 only rows whose scid is 0 or -1 remain.
		if (!showSub) {
			filter = filter + " AND scid IN ( 0, -1 ) ";
		}

		// The placeholder compares today against date2, so rows with no end date, or an end date
		// not yet passed, stay in. Contract searches test contract.date2 and object searches
		// object.date2, which relies on the object join that every "o" method has.
		if (!showClosed) {
			if(type.startsWith("c"))
				filter += " AND (contract.date2 IS NULL OR ?<=contract.date2 ) ";
			else
				filter += " AND (object.date2 IS NULL OR ?<=object.date2 ) ";
		}

		page = getPage();

		// Non-integer items are dropped, so "1,a,2" becomes "1,2" before being inlined into SQL.
		parameters = toIdList(getParameter("parameters"));

		Element contracts = createElement(rootNode, "contracts");

		// substring(1) drops the letter, e.g. "c10" gives 10 and so the phone search.
		int typeId = Utils.parseInt(type.substring(1));

		// Numbers with no case here run no query, leaving an empty contracts element and a count
		// of 0. The address search for contracts is "c8", routed to selectForType2.
		if(type.startsWith("c")){
			switch (typeId) {
				case 1:
					selectForType1(contracts);
					break;
				case 3:
					selectForType3(contracts);
					break;
				case 6:
					selectForType6(contracts);
					break;
				case 7:
					selectForType7(contracts);
					break;
				case 8:
					selectForType2(contracts);
					break;
				case 10:
					selectForTypePhone(contracts);
					break;
			}
		}else if(type.startsWith("o")){
			// Object searches: o1 text, o2 list, o3 date, o5 object id, o8 address.
			switch (typeId) {
				case 1:
					selectForTypeText(contracts);
					break;
				case 2:
					selectForTypeList(contracts);
					break;
				case 3:
					selectForTypeDate(contracts);
					break;
				case 5:
					selectForTypeId(contracts);
					break;
				case 8:
					selectForTypeAddress(contracts);
					break;
			}
		}

		// Runs after the select method, so the page carries the count set by executeQuery2.
		Page.setRecordCount(page, records);

		setPageAttribute(contracts, page);

		// allRecord repeats the total next to the paging attributes.
		contracts.setAttribute("allRecord", String.valueOf(records));
	}

	/**
	 * Text parameter search. It returns with no output when parameters or the search text is
	 * blank; otherwise both the text and the stored values are upper-cased, so the regular
	 * expression match ignores letter case.
	 */
	private void selectForType1(Element contracts)
		throws SQLException
	{
		if (parameters == null || parameters.trim().length() == 0) {
			return;
		}

		String parameter = getParameter("parameter");

		if (parameter == null || parameter.trim().length() == 0) {
			return;
		}

		// The filter comes before the REGEXP placeholder, so the date, when present, is parameter
		// 1 and the search text comes after it.
		final StringBuilder where = new StringBuilder()
				.append("WHERE t2.pid in ( ").append(parameters).append(") ")
				.append(filter)
				.append("AND UPPER(t2.val) REGEXP ?");
		// Called after the WHERE is complete, so permission conditions land at its end; the
		// returned joins are placed between FROM and WHERE.
		String joins = addUserPermission( where );

		// Only this search skips the LIMIT when the page size is 0 or less; the other searches
		// always append Page.toSqlLimit.
		String sql = "SELECT DISTINCT contract.id, concat( contract.title, ' [ ', contract.comment, ' ]' ) FROM contract "
				+ "LEFT JOIN contract_parameter_type_1 AS t2 ON contract.id=t2.cid "
				+ joins + where
				+ " ORDER BY contract.title"
				+ (page.getPageSize() > 0 ? Page.toSqlLimit(page) : "");

		// The count reuses the same joins and where but has no ORDER BY or LIMIT, so it counts
		// every match rather than one page.
		String sqlCount = "SELECT count(DISTINCT contract.id) FROM contract "
				+ "LEFT JOIN contract_parameter_type_1 AS t2 ON contract.id=t2.cid "
				+ joins + where;

		// Bindings must follow the placeholder order of the SQL text: the optional date from the
		// filter, then the search text.
		try (PreparedStatement ps = con.prepareStatement(sql)) {
			int index = 1;
			if (!showClosed) {
				ps.setDate(index++, TimeUtils.convertDateToSqlDate(new Date()));
			}
			ps.setString(index++, parameter.toUpperCase());
			executeQuery1(contracts, ps);
		}

		// A fresh statement repeats the same bindings, because the count query has the same
		// placeholders in the same order.
		try (PreparedStatement ps = con.prepareStatement(sqlCount)) {
			int index = 1;
			if (!showClosed) {
				ps.setDate(index++, TimeUtils.convertDateToSqlDate(new Date()));
			}
			ps.setString(index++, parameter.toUpperCase());
			executeQuery2(ps);
		}
	}

	/**
	 * Address search over contract_parameter_type_2 for type "c8". The filter is placed in the ON
	 * clause of the contract join, which comes before the WHERE, so its date placeholder is still
	 * parameter 1.
	 */
	private void selectForType2(Element contracts)
		throws SQLException
	{
		int city = getIntParameter("city", 0);
		int street = getIntParameter("street", 0);
		int house = getIntParameter("house", -1);
		int houseId = getIntParameter("houseId", -1);
		String frac = getParameter("frac");
		String flat = getParameter("flat");
		String room = getParameter("room");

		int pod = getIntParameter("pod", -1);

		final StringBuilder where = new StringBuilder();
		where.append(" WHERE true");

		// Parameter ids are optional here; with none given, addresses of every parameter are
		// searched.
		if (Utils.notBlankString(parameters)) {
			where.append(" AND addr.pid in ( ").append(parameters).append(") ");
		}

		// A positive houseId pins the house directly, so city, street, house and frac are ignored,
		// and the frac values are not bound below either.
		if (houseId > 0) {
			where.append(" AND addr.hid=").append(houseId);
		} else {
			if (city > 0) {
				where.append(" AND street.cityid=").append(city);
			}

			if (street > 0) {
				where.append(" AND house.street_id=").append(street);
			}

			if (house > 0) {
				where.append(" AND house.house=").append(house);
			}

			where.append(Utils.notEmptyString(frac) ? " AND ( house.frac=? OR house.frac=? )" : "");
		}

		where.append(pod >= 0 ? " AND addr.pod=? " : "");

		where.append(Utils.notEmptyString(flat) ? " AND addr.flat REGEXP ?" : "");

		where.append(Utils.notBlankString(room) ? " AND addr.room REGEXP ?" : "");

		// Permission conditions are appended after the optional placeholders, so the binding order
		// below only has to track the frac, pod, flat and room conditions.
		String joins = addUserPermission( where );

		// This search reads its own rows instead of using executeQuery1, because it returns the
		// title and an address-bearing comment as separate columns.
		String sql = "SELECT DISTINCT contract.id, contract.title, concat( contract.comment, '   [ АДРЕС: ', addr.address, ' ]' ) as comment "
				+ " FROM contract_parameter_type_2 AS addr "
				+ "INNER JOIN contract ON contract.id=addr.cid"
				+ filter
				+ " INNER JOIN address_house AS house ON addr.hid=house.id "
				+ "INNER JOIN address_street AS street ON street.id=house.street_id  "
				+ "INNER JOIN address_city AS city ON city.id=street.cityid"
				+ joins + where
				+ " ORDER BY city.title, street.title, house.house, house.frac, addr.flat, addr.room, contract.title"
				+ Page.toSqlLimit(page);

		try (PreparedStatement ps = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
			int index = 1;
			if (!showClosed) {
				ps.setDate(index++, TimeUtils.convertDateToSqlDate(new Date()));
			}
			// frac is bound twice, as given and without a leading slash: "/2" binds "/2" and "2",
			// while "2" binds "2" twice. Both values fill the two frac placeholders appended to
			// the where.
			if (houseId < 1 && Utils.notEmptyString(frac)) {
				ps.setString(index++, frac);
				String frac1 = frac;
				if(frac.length() > 0 && frac.startsWith("/")){
					frac1 = frac.substring(1);
				}
				ps.setString(index++, frac1);
			}
			if(pod >= 0){
				ps.setInt(index++, pod);
			}
			if (Utils.notEmptyString(flat)) {
				// The pattern allows only non-digits around the flat, e.g. flat "12" matches "12"
				// or "12a" but not "112" or "123".
				ps.setString(index++, "^[^[:digit:]]*" + flat + "[^[:digit:]]*$");
			}
			if (Utils.notBlankString(room)) {
				ps.setString(index++, "^[^[:digit:]]*" + room + "[^[:digit:]]*$");
			}

			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					Element element = createElement(contracts, "item");
					element.setAttribute("id", rs.getString(1));
					element.setAttribute("title", rs.getString(2));
					element.setAttribute("comment", rs.getString(3));
				}
			}
		}

		// Same joins and where as the list query, without ORDER BY or LIMIT.
		String sqlCount = "SELECT count(DISTINCT contract.id) "
				+ "FROM contract_parameter_type_2 AS addr "
				+ "INNER JOIN contract ON contract.id=addr.cid"
				+ filter
				+ " INNER JOIN address_house AS house ON addr.hid=house.id "
				+ "INNER JOIN address_street AS street ON street.id=house.street_id  "
				+ "INNER JOIN address_city AS city ON city.id=street.cityid"
				+ joins + where;

		// The bindings repeat the list query's in the same order, since the count shares its
		// where.
		try (PreparedStatement ps = con.prepareStatement(sqlCount)) {
			int index = 1;
			if (!showClosed) {
				ps.setDate(index++, TimeUtils.convertDateToSqlDate(new Date()));
			}
			if (houseId < 1 && Utils.notEmptyString(frac)) {
				ps.setString(index++, frac);
				String frac1 = frac;
				if(frac.length() > 0 && frac.startsWith("/")){
					frac1 = frac.substring(1);
				}
				ps.setString(index++, frac1);
			}
			if(pod >= 0){
				ps.setInt(index++, pod);
			}
			if (Utils.notEmptyString(flat)) {
				ps.setString(index++, "^[^[:digit:]]*" + flat + "[^[:digit:]]*$");
			}
			if (Utils.notBlankString(room)) {
				ps.setString(index++, "^[^[:digit:]]*" + room + "[^[:digit:]]*$");
			}
			executeQuery2(ps);
		}
	}

	/**
	 * E-mail parameter search. An empty mail or name is treated as absent, so both its REGEXP
	 * condition and its binding are skipped; the binding order is date, e-mail, name, matching the
	 * order of the appends.
	 */
	private void selectForType3(Element contracts)
		throws SQLException
	{
		if (parameters == null || parameters.trim().length() == 0) {
			return;
		}

		String email = getParameter("mail");
		String name = getParameter("name");
		// Turning empty strings into null lets the where builder and both binding blocks use one
		// null test.
		if (email != null && email.length() == 0) {
			email = null;
		}
		if (name != null && name.length() == 0) {
			name = null;
		}

		final StringBuilder where = new StringBuilder("WHERE t2.pid in ( ")
				.append(parameters).append(") ")
				.append(filter)
				.append(email != null ? "AND t2.email REGEXP ? " : "")
				.append(name != null ? "AND t2.name REGEXP ? " : "");
		String joins = addUserPermission( where );

		String sql = "SELECT DISTINCT contract.id, concat( contract.title, ' [ ', contract.comment, ' ]' ) "
				+ "FROM contract LEFT JOIN contract_parameter_type_3 AS t2 ON contract.id=t2.cid "
				+ joins + where
				+ " ORDER BY contract.title"
				+ Page.toSqlLimit(page);

		String sqlCount = "SELECT count(DISTINCT contract.id) "
				+ "FROM contract LEFT JOIN contract_parameter_type_3 AS t2 ON contract.id=t2.cid "
				+ joins + where;

		try (PreparedStatement ps = con.prepareStatement(sql)) {
			int index = 1;
			if (!showClosed) {
				ps.setDate(index++, TimeUtils.convertDateToSqlDate(new Date()));
			}
			if (email != null) {
				ps.setString(index++, email);
			}
			if (name != null) {
				ps.setString(index++, name);
			}
			executeQuery1(contracts, ps);
		}

		try (PreparedStatement ps = con.prepareStatement(sqlCount)) {
			int index = 1;
			if (!showClosed) {
				ps.setDate(index++, TimeUtils.convertDateToSqlDate(new Date()));
			}
			if (email != null) {
				ps.setString(index++, email);
			}
			if (name != null) {
				ps.setString(index++, name);
			}
			executeQuery2(ps);
		}
	}

	/**
	 * Date parameter search. The bounds are inlined as year-month-day string literals rather than
	 * placeholders, so only the optional filter date is bound. Either bound may be missing; with
	 * both missing, every value of the listed parameters matches.
	 */
	private void selectForType6(Element contracts)
		throws SQLException
	{
		if (parameters == null || parameters.trim().length() == 0) {
			return;
		}

		Date date1 = getDateParameter("date1");
		Date date2 = getDateParameter("date2");

		final StringBuilder where = new StringBuilder()
				.append("WHERE t2.pid in ( ").append(parameters).append(") ")
				.append(filter);

		// Inclusive lower bound on the stored value.
		if (date1 != null) {
			where.append(" AND t2.val>=");
			where.append("'").append(TimeUtils.format(date1, "yyyy-MM-dd")).append("' ");
		}

		if (date2 != null) {
			where.append(" AND t2.val<=");
			where.append("'").append(TimeUtils.format(date2, "yyyy-MM-dd")).append("' ");
		}

		String joins = addUserPermission( where );

		String sql = "SELECT DISTINCT contract.id, concat( contract.title, ' [ ', contract.comment, ' ]' ) "
				+ "FROM contract LEFT JOIN contract_parameter_type_6 AS t2 ON contract.id=t2.cid "
				+ joins + where
				+ " ORDER BY contract.title"
				+ Page.toSqlLimit(page);

		String sqlCount = "SELECT count(DISTINCT contract.id) "
				+ "FROM contract LEFT JOIN contract_parameter_type_6 AS t2 ON contract.id=t2.cid "
				+ joins + where;

		// No date bounds are bound here, because they are already literals in the where.
		try (PreparedStatement ps = con.prepareStatement(sql)) {
			int index = 1;
			if (!showClosed) {
				ps.setDate(index++, TimeUtils.convertDateToSqlDate(new Date()));
			}
			executeQuery1(contracts, ps);
		}

		try (PreparedStatement ps = con.prepareStatement(sqlCount)) {
			int index = 1;
			if (!showClosed) {
				ps.setDate(index++, TimeUtils.convertDateToSqlDate(new Date()));
			}
			executeQuery2(ps);
		}
	}

	/**
	 * List parameter search for type "c7". It returns when pid is not positive or values has no
	 * integer items, e.g. values "a,b" becomes "" and no query runs. Both pid and the values are
	 * inlined as literals.
	 */
	private void selectForType7(Element contracts)
		throws SQLException
	{
		int pid = getIntParameter("pid", -1);
		String values = toIdList(getParameter("values"));
		if (pid <= 0 || values == null || values.length() <= 0) {
			return;
		}

		final StringBuilder where = new StringBuilder()
				.append("WHERE t2.val in ( ").append(values).append(") ")
				.append(filter)
				.append(" AND t2.pid=").append(pid);

		String joins = addUserPermission( where );

		String sql = "SELECT DISTINCT contract.id, concat( contract.title, ' [ ', contract.comment, ' ]' ) "
				+ " FROM contract LEFT JOIN contract_parameter_type_7 AS t2 ON contract.id=t2.cid "
				+ joins + where
				+ " ORDER BY contract.title"
				+ Page.toSqlLimit(page);

		String sqlCount = "SELECT COUNT(DISTINCT contract.id) FROM contract LEFT JOIN contract_parameter_type_7 AS t2 ON contract.id=t2.cid "
				+ joins + where;

		// Only the filter date can be a placeholder here.
		try (PreparedStatement ps = con.prepareStatement(sql)) {
			int index = 1;
			if (!showClosed) {
				ps.setDate(index++, TimeUtils.convertDateToSqlDate(new Date()));
			}
			executeQuery1(contracts, ps);
		}

		try (PreparedStatement ps = con.prepareStatement(sqlCount)) {
			int index = 1;
			if (!showClosed) {
				ps.setDate(index++, TimeUtils.convertDateToSqlDate(new Date()));
			}
			executeQuery2(ps);
		}
	}

	/**
	 * Phone search. Without parameters it returns; an empty phone means every phone item of the
	 * listed parameters matches. DISTINCT covers id, title and the phone-bearing comment, so a
	 * contract with two matching phones gives one item per phone, while the count counts distinct
	 * contracts.
	 */
	private void selectForTypePhone(Element contracts)
		throws SQLException
	{
		if (parameters == null || parameters.trim().length() == 0) {
			return;
		}

		String phone = getParameter("phone");
		if (phone != null && phone.length() == 0) {
			phone = null;
		}

		final StringBuilder where = new StringBuilder("WHERE t2.pid in ( ")
				.append(parameters).append(") ")
				.append(filter);

		if (phone != null) {
			where.append("AND t2.phone REGEXP ?");
		}

		String joins = addUserPermission( where );

		String sql = "SELECT DISTINCT contract.id, contract.title, concat( contract.comment, '   ТЕЛЕФОН: ', t2.phone ) as comment "
				+ "FROM contract LEFT JOIN contract_parameter_type_phone_item AS t2 ON contract.id=t2.cid "
				+ joins + where
				+ " ORDER BY contract.title"
				+ Page.toSqlLimit(page);

		String sqlCount = "SELECT count(DISTINCT contract.id) "
				+ "FROM contract LEFT JOIN contract_parameter_type_phone_item AS t2 ON contract.id=t2.cid "
				+ joins + where;

		// One index serves both statements and is reset to 1 below, since each statement numbers
		// its parameters from 1.
		int index = 1;

		try (PreparedStatement ps = con.prepareStatement(sql)) {
			if (!showClosed) {
				ps.setDate(index++, TimeUtils.convertDateToSqlDate(new Date()));
			}
			if (phone != null) {
				ps.setString(index++, phone);
			}

			// Rows are read here rather than through executeQuery1, so the aliased comment with
			// the phone is copied as its own attribute.
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					Element element = createElement(contracts, "item");
					element.setAttribute("id", rs.getString(1));
					element.setAttribute("title", rs.getString(2));
					element.setAttribute("comment", rs.getString(3));
				}
			}
		}

		// Without this reset the count statement would bind past its last placeholder.
		index = 1;

		try (PreparedStatement ps = con.prepareStatement(sqlCount)) {
			if (!showClosed) {
				ps.setDate(index++, TimeUtils.convertDateToSqlDate(new Date()));
			}
			if (phone != null) {
				ps.setString(index++, phone);
			}
			executeQuery2(ps);
		}
	}

	/**
	 * Object text parameter search. It joins contracts to their objects and those objects' text
	 * values, and matches the upper-cased text against upper-cased values, ignoring case. The
	 * count is of distinct objects, while the list holds distinct contract rows.
	 */
	private void selectForTypeText(Element contracts)
		throws SQLException
	{
		if (parameters == null || parameters.trim().length() == 0) {
			return;
		}

		String parameter = getParameter("parameter");

		if (parameter == null || parameter.trim().length() == 0) {
			return;
		}

		final StringBuilder where = new StringBuilder()
				.append("WHERE param_value.param_id in ( ").append(parameters).append(") ")
				.append(filter)
				.append(" AND UPPER(param_value.value) REGEXP ? ");

		String joins = addUserPermission( where );

		String sql = "SELECT DISTINCT contract.id, concat( contract.title, ' [ ', contract.comment, ' ] ', object.title )"
				+ " FROM contract LEFT JOIN object ON contract.id=object.cid "
				+ "LEFT JOIN object_param_value_text AS param_value ON object.id=param_value.object_id "
				+ joins + where
				+ " ORDER BY contract.title"
				+ Page.toSqlLimit(page);

		String sqlCount = "SELECT COUNT(DISTINCT object.id) FROM contract LEFT JOIN object ON contract.id=object.cid "
				+ "LEFT JOIN object_param_value_text AS param_value ON object.id=param_value.object_id "
				+ joins + where;

		// Binding order: optional filter date, then the upper-cased search text.
		try (PreparedStatement ps = con.prepareStatement(sql)) {
			int index = 1;
			if (!showClosed) {
				ps.setDate(index++, TimeUtils.convertDateToSqlDate(new Date()));
			}
			ps.setString(index++, parameter.toUpperCase());
			executeQuery1(contracts, ps);
		}

		try (PreparedStatement ps = con.prepareStatement(sqlCount)) {
			int index = 1;
			if (!showClosed) {
				ps.setDate(index++, TimeUtils.convertDateToSqlDate(new Date()));
			}
			ps.setString(index++, parameter.toUpperCase());
			executeQuery2(ps);
		}
	}

	/**
	 * Object list parameter search. Unlike the contract list search, pid is a placeholder written
	 * before the filter, so pid is parameter 1 and the filter date, when present, is parameter 2.
	 */
	private void selectForTypeList(Element contracts)
		throws SQLException
	{
		int pid = getIntParameter("pid", -1);
		String values = toIdList(getParameter("values"));
		if (pid <= 0 || values == null || values.length() <= 0) {
			return;
		}

		final StringBuilder where = new StringBuilder()
				.append("WHERE param_value.param_id=")
				.append("? AND param_value.value in ( ").append(values).append(") ")
				.append(filter);
		String joins = addUserPermission( where );

		String sql = "SELECT DISTINCT contract.id, concat( contract.title, ' [ ', contract.comment, ' ] ', object.title )"
				+ " FROM contract LEFT JOIN object ON contract.id=object.cid "
				+ "LEFT JOIN object_param_value_list AS param_value ON object.id=param_value.object_id "
				+ joins + where
				+ " ORDER BY contract.title"
				+ Page.toSqlLimit(page);

		String sqlCount = "SELECT COUNT(DISTINCT object.id) FROM contract LEFT JOIN object ON contract.id=object.cid "
				+ "LEFT JOIN object_param_value_list AS param_value ON object.id=param_value.object_id "
				+ joins + where;

		// pid first, then the date, following their position in the where.
		try (PreparedStatement ps = con.prepareStatement(sql)) {
			int index = 1;
			ps.setInt(index++, pid);
			if (!showClosed) {
				ps.setDate(index++, TimeUtils.convertDateToSqlDate(new Date()));
			}
			executeQuery1(contracts, ps);
		}

		try (PreparedStatement ps = con.prepareStatement(sqlCount)) {
			int index = 1;
			ps.setInt(index++, pid);
			if (!showClosed) {
				ps.setDate(index++, TimeUtils.convertDateToSqlDate(new Date()));
			}
			executeQuery2(ps);
		}
	}

	/**
	 * Object date parameter search. TO_DAYS compares whole days, so the time of day in a value or
	 * a bound does not affect the match.
	 */
	private void selectForTypeDate(Element contracts)
		throws SQLException
	{
		if (parameters == null || parameters.trim().length() == 0) {
			return;
		}

		Date date1 = getDateParameter("date1");
		Date date2 = getDateParameter("date2");

		// each date bound twice: an absent bound (NULL) disables its condition
		final StringBuilder where = new StringBuilder()
				.append("WHERE param_value.param_id in ( ").append(parameters).append(") ")
				.append(filter)
				.append(" AND (")
				.append("? IS NULL OR TO_DAYS(param_value.value)>=TO_DAYS(?)")
				.append(") AND (")
				.append("? IS NULL OR TO_DAYS(param_value.value)<=TO_DAYS(?)")
				.append(") ");
		String joins = addUserPermission( where );

		String sql = "SELECT DISTINCT contract.id, concat( contract.title, ' [ ', contract.comment, ' ] ', object.title )"
				+ " FROM contract LEFT JOIN object ON contract.id=object.cid "
				+ "LEFT JOIN object_param_value_date AS param_value ON object.id=param_value.object_id "
				+ joins + where
				+ " ORDER BY contract.title"
				+ Page.toSqlLimit(page);

		String sqlCount = "SELECT COUNT(DISTINCT object.id) FROM contract LEFT JOIN object ON contract.id=object.cid  "
				+ "LEFT JOIN object_param_value_date AS param_value ON object.id=param_value.object_id "
				+ joins + where;

		try (PreparedStatement ps = con.prepareStatement(sql)) {
			int index = 1;
			if (!showClosed) {
				ps.setDate(index++, TimeUtils.convertDateToSqlDate(new Date()));
			}
			// The filter date, when present, comes first; then date1 fills the two placeholders of
			// the lower bound and date2 the two of the upper bound.
			ps.setDate(index++, TimeUtils.convertDateToSqlDate(date1));
			ps.setDate(index++, TimeUtils.convertDateToSqlDate(date1));
			ps.setDate(index++, TimeUtils.convertDateToSqlDate(date2));
			ps.setDate(index++, TimeUtils.convertDateToSqlDate(date2));
			executeQuery1(contracts, ps);
		}

		try (PreparedStatement ps = con.prepareStatement(sqlCount)) {
			int index = 1;
			if (!showClosed) {
				ps.setDate(index++, TimeUtils.convertDateToSqlDate(new Date()));
			}
			ps.setDate(index++, TimeUtils.convertDateToSqlDate(date1));
			ps.setDate(index++, TimeUtils.convertDateToSqlDate(date1));
			ps.setDate(index++, TimeUtils.convertDateToSqlDate(date2));
			ps.setDate(index++, TimeUtils.convertDateToSqlDate(date2));
			executeQuery2(ps);
		}
	}

	/**
	 * Object address search. Parameter ids are optional here. The pod is inlined as a literal,
	 * while flat, room and frac are placeholders appended in that order, so they are bound in that
	 * order after the filter date.
	 */
	private void selectForTypeAddress(Element contracts)
		throws SQLException
	{
		int city		= getIntParameter("city",	0);
		int street		= getIntParameter("street",	0);
		int house		= getIntParameter("house",	-1);
		int houseId		= getIntParameter("houseId",	-1);
		String frac		= getParameter("frac");
		String flat		= getParameter("flat");
		String room		= getParameter("room");
		int pod			= getIntParameter("pod",	-1);

		final StringBuilder where = new StringBuilder();
		where.append(" WHERE true ");

		// Without parameters the search covers address values of every object parameter.
		if (parameters != null && parameters.trim().length() > 0) {
			where.append(" AND param_value.param_id in ( ").append(parameters).append(" )");
		}

		if (pod >= 0){
			where.append(" AND param_value.pod=").append(pod);
		}

		where.append(Utils.notEmptyString(flat) ? " AND param_value.flat REGEXP ?" : "");

		where.append(Utils.notBlankString(room) ? " AND param_value.room REGEXP ?" : "");

		// A positive houseId replaces the city, street, house and frac conditions, as in the
		// contract address search.
		if (houseId > 0) {
			where.append(" AND param_value.hid=").append(houseId);
		} else {
			if (city > 0) {
				where.append(" AND street.cityid=").append(city);
			}

			if (street > 0) {
				where.append(" AND house.street_id=").append(street);
			}

			if (house > 0) {
				where.append(" AND house.house=").append(house);
			}

			// The second frac placeholder exists only for a slash-prefixed value longer than one
			// character: "/2" adds it, "/" and "2" do not, and the binding below applies the same
			// test.
			if (Utils.notBlankString(frac)) {
				where.append(" AND ( house.frac=?");
				if (frac.length() > 1 && frac.startsWith("/")) {
					where.append(" OR house.frac=?");
				}
				where.append(" )");
			}
		}

		String joins = addUserPermission( where );

		// Houses and streets are left-joined, but any city, street or house condition in the where
		// still drops rows without a matching house.
		String sql = "SELECT DISTINCT contract.id, concat( contract.title, ' [ ', contract.comment, ' ] ', object.title ) "
				+ " FROM object_param_value_address AS param_value "
				+ " INNER JOIN object ON object.id=param_value.object_id "
				+ " INNER JOIN contract ON contract.id=object.cid "
				+ filter
				+ " LEFT JOIN address_house AS house ON param_value.hid=house.id "
				+ " LEFT JOIN address_street AS street ON house.street_id=street.id "
				+ joins + where
				+ " ORDER BY contract.title"
				+ Page.toSqlLimit(page);

		try (PreparedStatement ps = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
			int index = 1;
			if (!showClosed) {
				ps.setDate(index++, TimeUtils.convertDateToSqlDate(new Date()));
			}
			if (Utils.notEmptyString(flat)) {
				ps.setString(index++, "^[^[:digit:]]*" + flat + "[^[:digit:]]*$");
			}
			if (Utils.notBlankString(room)) {
				ps.setString(index++, "^[^[:digit:]]*" + room + "[^[:digit:]]*$");
			}
			// The houseId and frac tests here must match the ones used to build the where, or the
			// placeholder count and the bindings differ.
			if (houseId < 1 && Utils.notBlankString(frac)) {
				ps.setString(index++, frac);
				if (frac.length() > 1 && frac.startsWith("/")) {
					ps.setString(index++, frac.substring(1));
				}
			}
			executeQuery1(contracts, ps);
		}

		String sqlCount = "SELECT count(DISTINCT contract.id) "
				+ "FROM object_param_value_address AS param_value "
				+ " INNER JOIN object ON object.id=param_value.object_id "
				+ " INNER JOIN contract ON contract.id=object.cid "
				+ filter
				+ " LEFT JOIN address_house AS house ON param_value.hid=house.id "
				+ " LEFT JOIN address_street AS street ON house.street_id=street.id "
				+ joins + where;

		// The count query has the same placeholders as the list query, so the bindings repeat
		// unchanged.
		try (PreparedStatement ps = con.prepareStatement(sqlCount)) {
			int index = 1;
			if (!showClosed) {
				ps.setDate(index++, TimeUtils.convertDateToSqlDate(new Date()));
			}
			if (Utils.notEmptyString(flat)) {
				ps.setString(index++, "^[^[:digit:]]*" + flat + "[^[:digit:]]*$");
			}
			if (Utils.notBlankString(room)) {
				ps.setString(index++, "^[^[:digit:]]*" + room + "[^[:digit:]]*$");
			}
			if (houseId < 1 && Utils.notBlankString(frac)) {
				ps.setString(index++, frac);
				if (frac.length() > 1 && frac.startsWith("/")) {
					ps.setString(index++, frac.substring(1));
				}
			}
			executeQuery2(ps);
		}
	}

	/**
	 * Object id search. The id is read from the "parameter" request value and bound as a string;
	 * its placeholder comes before the filter, so it is parameter 1 and the filter date, when
	 * present, is parameter 2.
	 */
	private void selectForTypeId(Element contracts)
		throws SQLException
	{
		String id = getParameter("parameter");

		final StringBuilder where = new StringBuilder().append(" WHERE object.id = ?").append(filter);
		String joins = addUserPermission( where );

		String sql = "SELECT DISTINCT contract.id, concat( contract.title, ' [ ', contract.comment, ' ] ', object.title ), contract.comment"
				+ " FROM contract LEFT JOIN object ON contract.id=object.cid "
				+ joins + where
				+ " ORDER BY contract.title"
				+ Page.toSqlLimit(page);

		String sqlCount = "SELECT COUNT(DISTINCT object.id) FROM contract LEFT JOIN object ON contract.id=object.cid "
				+ joins + where;

		try (PreparedStatement ps = con.prepareStatement(sql)) {
			int index = 1;
			ps.setString(index++, id);
			if (!showClosed) {
				ps.setDate(index++, TimeUtils.convertDateToSqlDate(new Date()));
			}
			executeQuery1(contracts, ps);
		}

		try (PreparedStatement ps = con.prepareStatement(sqlCount)) {
			int index = 1;
			ps.setString(index++, id);
			if (!showClosed) {
				ps.setDate(index++, TimeUtils.convertDateToSqlDate(new Date()));
			}
			executeQuery2(ps);
		}
	}

	/**
	 * Adds one item per row with id from column 1 and title from column 2. The metadata is checked
	 * once, before any row is read, for a column named comment, and that column is then read by
	 * name only when it exists.
	 */
	private void executeQuery1(Element element, PreparedStatement ps)
		throws SQLException
	{
		try (ResultSet rs = ps.executeQuery()) {
			boolean comment = false;
			ResultSetMetaData metaData = rs.getMetaData();
			for (int i=1; i<=metaData.getColumnCount(); i++) {
				if ("comment".equals(metaData.getColumnName(i))) {
					comment = true;
					break;
				}
			}

			while (rs.next()) {
				Element itemElement = createElement(element, "item");
				itemElement.setAttribute("id", rs.getString(1));
				itemElement.setAttribute("title", rs.getString(2));
				if (comment) {
					itemElement.setAttribute("comment", rs.getString("comment"));
				}
			}
		}
	}

	/**
	 * Stores the first column of the first row in records. With no row, records keeps its previous
	 * value.
	 */
	private void executeQuery2(PreparedStatement ps)
		throws SQLException
	{
		try (ResultSet rs = ps.executeQuery()) {
			if (rs.next()) {
				records = rs.getInt(1);
			}
		}
	}

	/**
	 * Добавляет фильтр для разграничения доступов и возвращает join
	 */
	private String addUserPermission(StringBuilder where){

		// With no user for userId, nothing is added to where and the returned join is empty, so
		// the search runs without access conditions.
		final Optional<User> userOpt = PermissionOfRoles.getUserById( userId );
		if( userOpt.isEmpty() ) {
			return "";
		}
		final User user = userOpt.get();
		String joins = "";

		// Only when both values are positive is the contract restricted to those having a type 8
		// parameter row with the user's pid and cid as literals.
		if( user.getContractCid() > 0 && user.getContractPid() > 0){
			joins += " LEFT JOIN contract_parameter_type_8 as par ON par.cid=contract.id ";
			where.append(" AND par.pid=").append(user.getContractPid());
			where.append(" AND par.val=").append(user.getContractCid());
		}

		// The label join is added for every known user; its alias is available to the conditions
		// appended to the same builder by ContractDao.addLabelAndDomainFilter.
		joins += " LEFT JOIN contract_label_link AS labels ON contract.id=labels.contract_id ";

		ContractDao.addLabelAndDomainFilter( where, user );

		return joins;
	}

	/**
	 * Keeps only the integer items of a comma-separated list, so it can be inlined into SQL safely.
	 */
	private static String toIdList(String list)
	{
		if (list == null) {
			return null;
		}
		StringBuilder result = new StringBuilder();
		for (String token : list.split(",")) {
			token = token.trim();
			if (token.matches("-?\\d+")) {
				if (result.length() > 0) {
					result.append(',');
				}
				result.append(token);
			}
		}
		return result.toString();
	}
}
