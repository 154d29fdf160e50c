/*
 * Reads and deletes rows of the script table, mapping each row to a Script with only its id and
 * title filled.
 */
package ru.seltevo.bgbilling.kernel.script.server.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.seltevo.bgbilling.common.dao.AbstractDao;
import ru.seltevo.bgbilling.common.dao.AbstractIdDao;
import ru.seltevo.bgbilling.kernel.script.common.bean.Script;

public class ScriptDao extends AbstractIdDao<Script> {

    public ScriptDao(Connection con) {

        super(con, "script");
    }

    public List<Script> getScriptList() throws SQLException {

        // Ordered by title through the inherited list mechanism.
        return listImpl(new AbstractDao.ListParams().setOrderBy("title"));
    }

    public Map<Integer, Script> getScriptMap() throws SQLException {

        // Built directly with a query over all rows, reusing getFromRS for each row, so entries
        // carry the same fields as getScriptList; keys are script ids.
        Map<Integer, Script> result = new HashMap<>();
        String query = "SELECT * FROM " + tableName + " ORDER BY title";
        try (PreparedStatement ps = con.prepareStatement(query); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                Script script = getFromRS(rs);
                result.put(script.getId(), script);
            }
        }
        return result;
    }

    public void deleteScript(int id) throws SQLException {
        // Deleting an id that has no row changes nothing and raises no error, because the affected
        // row count is not checked.
        String query = "DELETE FROM " + tableName + " WHERE id=?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            int index = 1;
            ps.setInt(index++, id);
            ps.executeUpdate();
        }
    }

    @Override
    protected Script getFromRS(ResultSet rs) throws SQLException {

        // Only id and title are read, so other columns of the row are not loaded.
        return new Script()
                .setId(rs.getInt("id"))
                .setTitle(rs.getString("title"));
    }

    @Override
    protected void updateImpl(Script b) throws SQLException {
    }

}
