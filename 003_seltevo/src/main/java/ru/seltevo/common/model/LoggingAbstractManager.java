package ru.seltevo.common.model;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.dao.AbstractIdDao;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.bgbilling.server.util.UserMap;
import ru.seltevo.common.TimeUtils;

/**
 * Writes a row to the table named tableName + "_log" on each delete and on updates of saved
 * objects. The log table is created on first use.
 */
public abstract class LoggingAbstractManager<B extends Id> extends AbstractIdDao<B> {
	/**
	 * Written as uid in every log entry.
	 */
	protected int userId = 0;

	/**
	 * Создает list-based персистентное хранение объектов. 
	 * @param con соединение с БД
	 * @param tableName имя таблицы, отведенной для хранения списка объектов
	 * @param moduleId идентификатор модуля, в котором будет выполняться хранение объектов (для хранения настроек)
	 */
	public LoggingAbstractManager(Connection con, String tableName, int moduleId, int userId) {
		this(con, tableName, moduleId, null, userId);
	}

	/**
	 * Создает list-based персистентное хранение объектов. 
	 * @param con соединение с БД
	 * @param tableName имя таблицы, отведенной для хранения списка объектов
	 * @param mosuleId идентификатор модуля, в котором будет выполняться хранение объектов (для хранения настроек)
	 */
	public LoggingAbstractManager(Connection con, String tableName, final int mosuleId, Date date, int userId) {
		super(con, tableName, mosuleId, date);
		this.userId = userId;
	}

	/**
	 * MySQL syntax. The action column holds 0 for a new object, 1 for an existing one and 2 for a
	 * delete.
	 */
	private String getCreateLogTableQuery(){
		String query = "CREATE TABLE "+tableName+
			"_log ("+
			" id int  NOT NULL AUTO_INCREMENT, "+
			" `uid` INT  NOT NULL DEFAULT 0, "+
			" `cid` INT  NOT NULL DEFAULT 0, "+
			" `oid` INT  NOT NULL DEFAULT 0, "+
			" `description` TEXT , "+
			" `action` INT  NOT NULL DEFAULT 0, "+
			" `dt` TIMESTAMP,  "+
			" PRIMARY KEY (`id`) "+
			")";
		return query;
	}
	
	/**
	 * Удаляет объект из БД, записывая удаление в журнал.
	 * @param id - ID удаляемого объекта.
	 * @throws SQLException
	 */
	@Override
	public int delete(int id) throws SQLException {
		// The object is read and logged before its row is removed, so a failed log insert stops
		// the delete.
		B b = get(id);
		LogEntry le = new LogEntry();
		le.setAction(2);
		// Only Contractable counts. ContractIdable classes such as IdContractId are logged with
		// contract 0.
		le.setContractId(b instanceof Contractable ? ((Contractable)b).getContractId() : 0);
		le.setDescription(b.toString());
		le.setUserId(this.userId);
		le.setObjectId(b.getId());
		makeLogEntry(le);
		return super.delete(id);
	}
	
	@Override
	public void update(B b) throws SQLException {
		// An id above 0 marks an existing object, whose stored state is read before saving so it
		// can be compared.
		int action = b.getId() > 0 ? 1 : 0;
		B old = null;
		if (action == 1){
			old = get(b.getId());
		}
		super.update(b);
		// The id is checked again after saving, so a new object is logged with action 0 only if
		// super.update gave it an id. No entry is made when the stored copy equals the saved
		// object and has the same description.
		if (b.getId() >0 && (old == null || !b.equals(old) || !Objects.equals(b.toString(), old.toString()))){
			LogEntry le = new LogEntry();
			le.setAction(action);
			le.setContractId(b instanceof Contractable ? ((Contractable)b).getContractId() : 0);
			le.setDescription(b.toString());
			le.setUserId(this.userId);
			le.setObjectId(b.getId());
			makeLogEntry(le);
		}
	}
	
	private void makeLogEntry(LogEntry le) throws SQLException{
		// The Setup flag, keyed by table name, avoids checking the table on every write.
		if (!Setup.getSetup().getBoolean("created.log." + tableName , false)){
			ServerUtils.checkTable(con, tableName+"_log", getCreateLogTableQuery());
			Setup.getSetup().putObject("created.log." + tableName , true);
		}
		StringBuilder insertLog = new StringBuilder();
		insertLog.append("INSERT INTO ");
		insertLog.append(tableName);
		insertLog.append("_log");
		// The timestamp comes from the database clock.
		insertLog.append("(dt, uid, cid, oid, description, action) VALUES(NOW(),?,?,?,?,?)");
		try (PreparedStatement ps = con.prepareStatement(insertLog.toString())) {
			ps.setInt(1, le.getUserId());
			ps.setInt(2, le.getContractId());
			ps.setInt(3, le.getObjectId());
			ps.setString(4, le.getDescription());
			ps.setInt(5, le.getAction());
			ps.executeUpdate(); 
		}
	}

	/**
	 * Возвращает список всех записей журнала, по ID договора.
	 * @param cid - ID договора
	 * @return список записей журнала,  по ID договора
	 * @throws BGException
	 */
	public List<LogEntry> logListByCid(int cid) throws BGException {
		return logEntryList("cid=?", cid);
	}
	
	/**
	 * Возвращает список всех записей журнала, по ID объекта.
	 * @param oid - ID объекта
	 * @return список записей журнала,  по ID объекта
	 * @throws BGException
	 */
	public List<LogEntry> logListByOid(int oid) throws BGException {
		return logEntryList("oid=?", oid);
	}
	
	private List<LogEntry> logEntryList(String where, int value) throws BGException {
		List<LogEntry> result = new ArrayList<LogEntry>();
		try {
			if (!Setup.getSetup().getBoolean("created.log." + tableName , false)){
				ServerUtils.checkTable(con, tableName+"_log", getCreateLogTableQuery());
				Setup.getSetup().putObject("created.log." + tableName , true);
			}
			// where is pasted into the SQL text. Only the two public methods supply it, each with
			// a fixed fragment. Newest entries come first.
			String query = "SELECT * FROM "+tableName+"_log WHERE "+where+" ORDER BY dt DESC";
			try (PreparedStatement ps = con.prepareStatement(query)) {
				ps.setInt(1, value);
				try (ResultSet rs = ps.executeQuery()) {
					while(rs.next()) {
						result.add(readLogEntryFromRS(rs));
					}
				}
			}
		} catch (SQLException e) {
			// SQL errors reach callers as BGException.
			throw new BGException(e);
		}
		return result;
	}
	
	private LogEntry readLogEntryFromRS(ResultSet rs) throws SQLException{
		LogEntry le = new LogEntry();
		le.setId(rs.getInt("id"));
		le.setAction(rs.getInt("action"));
		le.setContractId(rs.getInt("cid"));
		le.setObjectId(rs.getInt("oid"));
		le.setDescription(rs.getString("description"));
		le.setUserId(rs.getInt("uid"));
		le.setDate(TimeUtils.convertTimestampToDate(rs.getTimestamp("dt")));
		// The user name is looked up in UserMap for every row.
		le.setUserName(UserMap.getUser(le.getUserId()).getName());
		return le;
	}

}
