/*
 * Stores and reads rows of the updater_task_log table, which records runs of an updater task. Log
 * metadata (task id, run date, status, user) goes through the inherited list and update paths,
 * using getFromRS and updateImpl. The log text in the data column is read and written on its own
 * by id, and errors there are wrapped in BGException. A run is first saved through updateImpl so
 * that it gets an id, and only then can its text be attached with setUpdaterTaskLog.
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

public class UpdaterTaskLogDao
    extends AbstractDao<UpdaterTaskLog>
{
    public UpdaterTaskLogDao(Connection con)
    {
        super(con, "updater_task_log");
    }

    public List<UpdaterTaskLog> getUpdaterTaskLogList(int taskId)
        throws SQLException
    {
        // Returns every run of the given task, newest run_date first, with each row mapped by
        // getFromRS.
        return list("task_id=?", "run_date DESC", taskId);
    }

    public String getUpdaterTaskLog(int updateTaskLogId)
        throws BGException
    {
        // Stays null when no row has this id, so callers get null rather than an error.
        String data = null;
        final String query = "SELECT data FROM " + tableName + " WHERE id=?";

        try (PreparedStatement ps = con.prepareStatement(query))
        {
            ps.setInt(1, updateTaskLogId);
            try (ResultSet rs = ps.executeQuery())
            {
                while (rs.next())
                {
                    data = rs.getString(1);
                }
            }
        }
        catch (Exception ex)
        {
            throw new BGException(ex);
        }
        return data;
    }

    public void setUpdaterTaskLog(int updateTaskLogId, String data)
        throws BGException
    {
        // Only the data column changes, so the run's metadata is untouched. An id that matches no
        // row updates nothing and raises no error.
        final String query = "UPDATE " + tableName + " SET data=? WHERE id=?";

        try (PreparedStatement ps = con.prepareStatement(query))
        {
            ps.setString(1, data);
            ps.setInt(2, updateTaskLogId);
            ps.executeUpdate();
        }
        catch (Exception ex)
        {
            throw new BGException(ex);
        }
    }

    /**
     * The data column is not read here, so listed logs carry no text. Status is stored as the enum
     * constant name, so any other stored string makes valueOf fail.
     */
    protected UpdaterTaskLog getFromRS(ResultSet rs)
        throws SQLException
    {
        UpdaterTaskLog updaterTaskLog = new UpdaterTaskLog();
        updaterTaskLog.setId(rs.getInt("id"));
        updaterTaskLog.setTaskId(rs.getInt("task_id"));
        updaterTaskLog.setRunDate(rs.getTimestamp("run_date"));
        updaterTaskLog.setStatus(UpdaterTaskLogStatus.valueOf(rs.getString("status")));
        updaterTaskLog.setUserId(rs.getInt("user_id"));
        return updaterTaskLog;
    }

    protected void updateImpl(UpdaterTaskLog updaterTaskLog) throws SQLException
    {
        Objects.requireNonNull(updaterTaskLog);
        int index = 1;
        // An id below 1 means the row was never stored. For example, id 0 takes the INSERT branch,
        // while id 7 updates row 7.
        boolean insert = updaterTaskLog.getId() < 1;
        String query = insert ?
                "INSERT INTO " + tableName + " (task_id, run_date, status, user_id) VALUES (?, ?, ?, ?)" :
                "UPDATE " + tableName + " SET task_id=?, run_date=?, status=?, user_id=? WHERE id=?";
        try (PreparedStatement ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS))
        {
            // The bind order must match the column order of both queries. The UPDATE branch also
            // binds the id as the fifth parameter.
            ps.setInt(index++, updaterTaskLog.getTaskId());
            ps.setTimestamp(index++, TimeUtils.convertDateToTimestamp(updaterTaskLog.getRunDate()));
            ps.setString(index++, updaterTaskLog.getStatus().name());
            ps.setInt(index++, updaterTaskLog.getUserId());

            if (!insert)
            {
                ps.setInt(index++, updaterTaskLog.getId());
            }

            ps.executeUpdate();

            if (insert)
            {
                // Writing the generated key back means a second save of the same object updates
                // its row instead of inserting a duplicate.
                updaterTaskLog.setId(ServerUtils.lastInsertId(ps));
            }
        }
    }
}
