/*
 * Stores script backups in the script_backup table through the inherited id-based DAO, mapping
 * bean fields to columns on write and columns back to a ScriptBackup on read. After a save, the
 * row is read back so the bean carries the stored change_time, and an integrity-constraint failure
 * is turned into a duplicate-backup message. Listing and bulk deletion select backups by script id
 * together with script type.
 */
package ru.seltevo.bgbilling.kernel.script.server.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import ru.seltevo.bgbilling.common.dao.AbstractIdDao;
import ru.seltevo.bgbilling.kernel.script.common.bean.ScriptBackup;
import ru.seltevo.bgbilling.kernel.script.common.enums.ScriptType;

public class ScriptBackupDao extends AbstractIdDao<ScriptBackup> {

    public ScriptBackupDao(Connection con) {
        super(con, "script_backup");
    }

    @Override
    protected void updateImpl(ScriptBackup scriptBackup) throws SQLException {
        // The column names and the setter calls below must stay in the same order, because
        // parameters are bound by position starting at 1; after six columns index is 7, and that
        // value is handed on to executeUpdate.
        List<String> fields = Arrays.asList("script_id", "title", "script", "user_id", "comment", "type");
        try (PreparedStatement ps = prepareStatement(scriptBackup, fields)) {
            int index = 1;
            ps.setInt(index++, scriptBackup.getScriptId());
            ps.setString(index++, scriptBackup.getTitle());
            ps.setString(index++, scriptBackup.getScript());
            ps.setInt(index++, scriptBackup.getUserId());
            ps.setString(index++, scriptBackup.getComment());
            ps.setInt(index++, scriptBackup.getType().getCode());
            executeUpdate(scriptBackup, index, ps);
            // Reads the row back by id so the caller's bean gets the change_time value as stored;
            // without this the bean would keep whatever revision time it came in with.
            scriptBackup.setTimeRevision(get(scriptBackup.getId()).getTimeRevision());
        } catch (SQLException e) {
            // SQLState class 23 - integrity constraint violation (duplicate backup)
            if( e.getSQLState() != null && e.getSQLState().startsWith( "23")) {
                // Only SQLState class 23 is replaced by this user-facing message, which says a
                // backup with that name already exists; any other SQLException is rethrown
                // unchanged.
                throw new SQLException("Резервная копия с таким именем уже существует.");
            } else {
                throw e;
            }
        }
    }

    public List<ScriptBackup> list(int scriptId, ScriptType type) throws SQLException {
        // The type is matched by its integer code, and the rows come back ordered by the
        // change_time column.
        return list("script_id=? AND type=?", "change_time", scriptId, type.getCode());
    }

    /**
     * Each backup is deleted by a separate delete call. If one call fails, the backups deleted
     * before it stay deleted unless the caller's transaction is rolled back.
     */
    public void deleteBackups(int scriptId, ScriptType type) throws SQLException {
        for (ScriptBackup backup : list(scriptId, type)) {
            delete(backup.getId());
        }
    }

    @Override
    protected ScriptBackup getFromRS(ResultSet rs) throws SQLException {
        // The stored integer type code is turned back into a ScriptType by getScriptTypeByCodeId.
        return new ScriptBackup()
                .setId(rs.getInt("id"))
                .setTitle(rs.getString("title"))
                .setScriptId(rs.getInt("script_id"))
                .setScript(rs.getString("script"))
                .setUserId(rs.getInt("user_id"))
                .setTimeRevision(rs.getTimestamp("change_time"))
                .setComment(rs.getString("comment"))
                .setType(ScriptType.getScriptTypeByCodeId(rs.getInt("type")));
    }
}
