/*
 * Stores menu items in the bgs_menu table, mapping rows to MenuItem through the base class's
 * ormFromResultSet and saving through ormUpdateImpl. The data column can be read and written by id
 * through getData and updateData without loading the whole item. Saving an item flagged as default
 * clears the flag on every other row. setRoleCount fills in, for a given list, how many rows of
 * the role table point at each menu.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.common.dao.AbstractIdDao;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.MenuItem;

public class UserMenuDao extends AbstractIdDao<MenuItem> {

    public UserMenuDao(Connection con) {
        super(con, "bgs_menu");
    }

    @Override
    public List<MenuItem> list() throws SQLException {
        List<MenuItem> list = new ArrayList<>();
        String query = "SELECT * FROM " + tableName + " ORDER BY title";
        try (Statement st = con.createStatement();
             ResultSet rs = st.executeQuery(query)) {
            while (rs.next()) {
                list.add(getFromRS(rs));
            }
        }
        return list;
    }

    /**
     * Returns null when no row has the id; if several rows matched, the last one read would win.
     */
    public String getData(int webMenuItemId) throws SQLException {
        String data = null;
        String query = "SELECT data FROM " + tableName + " WHERE id=?";

        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setInt(1, webMenuItemId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    data = rs.getString(1);
                }
            }
        }
        return data;
    }

    public void updateData(int webMenuItemId, String data) throws SQLException {
        // Ids below 1 are ignored, so nothing is written for an item without a stored id.
        if (webMenuItemId < 1) {
            return;
        }
        String query = "UPDATE " + tableName + " SET data=? WHERE id=?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setString(1, data);
            ps.setInt(2, webMenuItemId);
            ps.executeUpdate();
        }
    }

    @Override
    protected MenuItem getFromRS(ResultSet rs) throws SQLException {
        return ormFromResultSet(rs, MenuItem.class);
    }

    @Override
    protected void updateImpl(MenuItem menuItem) throws SQLException {
        ormUpdateImpl(menuItem);
        // Runs after the item itself is saved, so its id is known; the other rows lose the default
        // flag and this one keeps it.
        if (menuItem.isDefault()) {
            // default is quoted with backticks because DEFAULT is a reserved word in SQL.
            String query = "UPDATE " + tableName + " SET `default`=0 WHERE id<>? ";
            try (PreparedStatement ps = con.prepareStatement(query)) {
                ps.setInt(1, menuItem.getId());
                ps.executeUpdate();
            }
        }
    }

    /**
     * Null or empty lists are left unchanged. A menu with no roles gets no count set, and a count
     * for a menu id not in the list is skipped. Example: result rows (2, 4) and (7, 1) set 4 on
     * item 2 and 1 on item 7.
     */
    public void setRoleCount(List<MenuItem> list) throws SQLException {
        if (list == null || list.isEmpty()) {
            return;
        }
        String query = "SELECT `menu_id`, count(*) FROM `role` GROUP BY `menu_id`";
        try (Statement statement = con.createStatement();
             ResultSet rs = statement.executeQuery(query);) {
            while (rs.next()) {
                int menuId = rs.getInt(1);
                for (MenuItem menuItem : list) {
                    if (menuItem.getId() == menuId) {
                        menuItem.setRoleCount(rs.getInt(2));
                        break;
                    }
                }
            }
        }
    }

}
