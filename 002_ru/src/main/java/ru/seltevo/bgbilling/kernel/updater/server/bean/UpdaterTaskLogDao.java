/*
 * Stores the runs of updater tasks in the updater_task_log table. It can list the runs of one
 * task, newest first, and read or replace a run's data column by id. It can also insert or update
 * the other columns. getFromRS never reads data, so listed runs carry none; their data comes only
 * through getUpdaterTaskLog. updateImpl picks INSERT or UPDATE from the bean's id.
 */
package ru.seltevo.bgbilling.kernel.updater.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Objects;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.dao.AbstractDao;
import ru.seltevo.bgbilling.kernel.updater.common.bean.UpdaterTaskLog;
import ru.seltevo.bgbilling.kernel.updater.common.bean.UpdaterTaskLogStatus;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;

public class UpdaterTaskLogDao extends AbstractDao<UpdaterTaskLog> {

    public UpdaterTaskLogDao(Connection con) {
        super(con, "updater_task_log");
    }

    /**
     * Passes a WHERE clause, an ordering and the task id to the inherited list helper, so the
     * newest run_date comes first.
     */
    public List<UpdaterTaskLog> getUpdaterTaskLogList(int taskId) throws SQLException {
        return list("task_id=?", "run_date DESC", taskId);
    }

    public String getUpdaterTaskLog(int updateTaskLogId)
            throws BGException {
        // Stays null when no row has this id, so callers get null rather than an error.
        String data = null;
        String query = "SELECT data FROM " + tableName + " WHERE id=?";
        try {
            try (PreparedStatement ps = con.prepareStatement(query)) {
                ps.setInt(1, updateTaskLogId);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        data = rs.getString(1);
                    }
                }
            }
        } catch (Exception ex) {
            throw new BGException(ex);
        }
        return data;
    }

    /**
     * Writes only the data column. An id with no row changes nothing, and the zero update count is
     * ignored, so no error is raised.
     */
    public void setUpdaterTaskLog(int updateTaskLogId, String data) throws BGException {
        String query = "UPDATE " + tableName + " SET data=? WHERE id=?";
        try {
            try (PreparedStatement ps = con.prepareStatement(query)) {
                ps.setString(1, data);
                ps.setInt(2, updateTaskLogId);
                ps.executeUpdate();
            }
        } catch (Exception ex) {
            throw new BGException(ex);
        }
    }

    @Override
    protected UpdaterTaskLog getFromRS(ResultSet rs) throws SQLException {
        UpdaterTaskLog updaterTaskLog = new UpdaterTaskLog();
        updaterTaskLog.setId(rs.getInt("id"));
        updaterTaskLog.setTaskId(rs.getInt("task_id"));
        updaterTaskLog.setRunDate(rs.getTimestamp("run_date"));
        updaterTaskLog.setStatus(UpdaterTaskLogStatus.valueOf(rs.getString("status")));
        updaterTaskLog.setUserId(rs.getInt("user_id"));

        return updaterTaskLog;
    }

    @Override
    protected void updateImpl(UpdaterTaskLog updaterTaskLog) throws SQLException {
        Objects.requireNonNull(updaterTaskLog);
        int index = 1;
        // An id below 1 marks a new record: id 0 gives an INSERT, and id 42 gives an UPDATE with
        // WHERE id=42.
        boolean insert = updaterTaskLog.getId() < 1;
        String query =
                insert ?
                        "INSERT INTO " + tableName + " (task_id, run_date, status, user_id) VALUES (?, ?, ?, ?)" :
                        "UPDATE " + tableName + " SET task_id=?, run_date=?, status=?, user_id=? WHERE id=?";

        // Generated keys are requested so the new id can be read back after an insert.
        try (PreparedStatement ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS)) {
            ps.setInt(index++, updaterTaskLog.getTaskId());
            ps.setTimestamp(index++, TimeUtils.convertDateToTimestamp(updaterTaskLog.getRunDate()));
            // The status must be set; name() on a null status throws NullPointerException.
            ps.setString(index++, updaterTaskLog.getStatus().name());
            ps.setInt(index++, updaterTaskLog.getUserId());

            // The id fills the fifth placeholder, which exists only in the UPDATE text.
            if (!insert) {
                ps.setInt(index++, updaterTaskLog.getId());
            }

            ps.executeUpdate();

            if (insert) {
                // Writing the key back into the bean means a later save of the same object updates
                // this row instead of inserting another.
                updaterTaskLog.setId(ServerUtils.lastInsertId(ps));
            }
        }
    }
}
