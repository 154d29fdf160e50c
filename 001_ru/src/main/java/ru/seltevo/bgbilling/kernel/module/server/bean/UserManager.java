/*
 * Reads and writes rows of the "user" table on top of AbstractIdDao. updateImpl builds either an
 * INSERT or an UPDATE from one SET list and rewrites the config text so two password flags appear
 * only as "=true" lines; getFromRS reads those flags back by substring match. findSearchResult
 * turns request attributes into a filter string plus a parameter list kept in the same order.
 * getUsersMap adds two pseudo-users for ids 0 and -1, and checkLogin reports whether another user
 * already has a login.
 */
package ru.seltevo.bgbilling.kernel.module.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import ru.seltevo.bgbilling.common.dao.AbstractDao;
import ru.seltevo.bgbilling.common.dao.AbstractIdDao;
import ru.seltevo.bgbilling.kernel.module.common.bean.User;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.SearchResult;

public class UserManager
	extends AbstractIdDao<User>
{
	public UserManager(Connection con)
	{
		super(Objects.requireNonNull(con, "con must be not null"), "user", 0);
	}

	@Override
	protected void updateImpl(User value) throws SQLException
	{
		Objects.requireNonNull(value);

		// Only a positive id is an existing row; 0 and negatives (such as -1) insert a new row
		// stamped with dt=now().
		boolean update = value.getId() > 0;

		String querySet = " SET " +
			"login=?, " +
			"name=?, " +
			"email=?, " +
			"descr=?, " +
			"pswd=?, " +
			"status=?, " +
			"contract_pid=?, " +
			"contract_cid=?, " +
			"config=?, " +
			"menu_id=?, " +
			"role_id=?";
		// Both forms bind the eleven SET values at positions 1 to 11; index therefore reaches 12,
		// the position of the id placeholder in the UPDATE form, before it is passed to
		// executeUpdate.
		String query = (update ? "UPDATE " : "INSERT INTO ") + tableName + querySet + (update ? " WHERE id=?" : ", dt=now()");

		try (PreparedStatement ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS))
		{
			// Any existing flag text is stripped and only true flags are appended, so false is
			// stored as absence. Example: "a=1\nneed.change.password=false" with the flag set
			// becomes "a=1\n" then "a=1\n\nneed.change.password=true", and the blank line collapse
			// gives "a=1\nneed.change.password=true".
			String config = Utils.maskNull(value.getConfig());
			config = config.replace("need.change.password=true", "").replace("need.change.password=false", "");
			config = config.replace("disable.save.password=true", "").replace("disable.save.password=false", "");

			if(value.isNeedChangePassword())
				config += "\nneed.change.password=true";
			if(value.isDisableSavePassword())
				config += "\ndisable.save.password=true";

			// The normalised config is stored back on the passed User, so the caller's object
			// changes too.
			value.setConfig(config.replaceAll("\\n{2,}", "\n"));

			int index = 1;

			ps.setString(index++, value.getLogin());
			ps.setString(index++, value.getName());
			ps.setString(index++, value.getEmail());
			ps.setString(index++, value.getDescription());
			ps.setString(index++, value.getPassword());
			ps.setInt(index++, value.getStatus());
			ps.setInt(index++, value.getContractPid());
			ps.setInt(index++, value.getContractCid());
			ps.setString(index++, value.getConfig());
			ps.setInt(index++, value.getMenuId());
			ps.setInt(index++, value.getRoleId());

			executeUpdate(value, index, ps);
		}
	}


	@Override
	protected User getFromRS(ResultSet rs) throws SQLException
	{
		// The title is built as "login [ name ]", and both flags are derived from the config text
		// written by updateImpl.
		return new User()
			.setId(rs.getInt("id"))
			.setLogin(rs.getString("login"))
			.setName(rs.getString("name"))
			.setEmail(rs.getString("email"))
			.setDescription(rs.getString("descr"))
			.setPassword(rs.getString("pswd"))
			.setStatus(rs.getInt("status"))
			.setDate(TimeUtils.convertTimestampToCalendar(rs.getTimestamp("dt")))
			.setContractPid(rs.getInt("contract_pid"))
			.setContractCid(rs.getInt("contract_cid"))
			.setTitle(rs.getString("login") + " [ " + rs.getString("name") + " ]")
			.setConfig(rs.getString("config"))
			.setNeedChangePassword(rs.getString("config").contains("need.change.password=true"))
			.setDisableSavePassword(rs.getString("config").contains("disable.save.password=true"))
			.setMenuId(rs.getInt("menu_id"))
			.setRoleId(rs.getInt("role_id"));
	}

	public Map<Integer, User> getUsersMap() throws SQLException
	{
		Map<Integer, User> result = new HashMap<>();
		// On PostgreSQL the table name is double-quoted because user is a reserved word there.
		String query = "SELECT * FROM " + switch (Setup.getSetup().dbType())
		{
			case POSTGRE -> "\"" + tableName + "\"";
			default -> tableName;
		};
		try (PreparedStatement ps = con.prepareStatement(query))
		{
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					User user = getFromRS(rs);
					result.put(user.getId(), user);
				}
			}

			// The pseudo-users are put after the query, so they replace any real rows with ids 0
			// or -1.
			result.put(0, new User(0, "Сервер").setName("Сервер"));
			result.put(-1, new User(-1, "Пользователь").setName("Пользователь"));
		}
		return result;
	}

	public void findSearchResult(SearchResult<User> value) throws SQLException
	{
		Objects.requireNonNull(value, "searchResult must be not null");

		String filterField = value.<String>optAttribute("field").orElse("none");
		// Only these four column names can reach the SQL; any other field value turns the text
		// filter off.
		if(Stream.of("login", "name", "email", "descr").filter(filterField::equals).count() == 0)
			filterField = null;

		String filterStatus = value.getAttribute("status");

		String groupId = value.getAttribute("groupId");

		int roleId = Utils.parseInt(value.getAttribute("roleId"));

		// Starting from "true" lets every optional clause begin with AND.
		String filter = "true";
		filter += filterField != null ? " AND " + filterField + " LIKE ?" : "";
		filter += filterStatus != null && !filterStatus.equals("-1") ? " AND user.status=?" : "";
		// A groupId of "-1" means no group filter; the same tests as above decide which parameters
		// are added, keeping them in clause order.
		filter += !groupId.equals("-1") ? " AND user.id IN (SELECT uid FROM bgs_user_group WHERE gid=?)" : "";
		filter += roleId > 0 ? " AND role_id=?" : "";

		List<Object> params = new ArrayList<>();

		if (filterField != null)
			params.add("%" + value.<String>optAttribute("value").orElse("") + "%");
		if (filterStatus != null && !filterStatus.equals("-1"))
			params.add(Integer.valueOf(filterStatus));
		if (!groupId.equals("-1"))
			params.add(Integer.valueOf(groupId));
		if (roleId > 0)
			params.add(roleId);

		// Contract is left-joined on contract_cid to add its title column, and users without a
		// contract still appear.
		value.setList(listImpl(new AbstractDao.ListParams()
			.setWhat("user.*, title")
			.setJoin(" LEFT JOIN contract ON contract.id = user.contract_cid")
			.setFilter(filter)
			.setOrderBy("name")
			.setPage(value.getPage())
			.setParams(params.toArray())));
	}

	public boolean checkLogin(String login, int userID) throws SQLException
	{
		boolean result = false;
		// The user's own id is excluded, so saving an unchanged login is not counted as a clash; a
		// result of true means the login is taken.
		String query = "SELECT COUNT(*) FROM " + tableName + " WHERE login=? AND id<>?";

		try (PreparedStatement ps = con.prepareStatement(query))
		{
			int index = 1;
			ps.setString(index++, login);
			ps.setInt(index++, userID);

			try (ResultSet rs = ps.executeQuery())
			{
				result = rs.next() && rs.getInt(1) > 0;
			}
		}
		return result;
	}

	@Override
	public List<User> list() throws SQLException
	{
		// Lists every user with an empty filter, ordered by name.
		return list("", "name");
	}

	public User getUserByLogin(String login) throws SQLException
	{
		return get("login=?", login);
	}

}
