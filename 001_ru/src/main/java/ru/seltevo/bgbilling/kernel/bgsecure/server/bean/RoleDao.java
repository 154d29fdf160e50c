/*
 * Reads and writes roles, storing each role's child roles and permission kits as id lists in text
 * columns. getFromRS builds one role, loading its kits through a PermissionKitDao on the same
 * connection and its children through loadChildren, which calls getFromRS again for each child
 * row, so a whole subtree of roles is loaded. roleItemList gives a lighter view joined with the
 * menu title and can link children among the items it has already read. updateImpl writes both id
 * lists back in the same text form.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import ru.seltevo.bgbilling.common.dao.AbstractIdDao;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.RoleItem;
import ru.seltevo.bgbilling.kernel.module.common.bean.Role;
import ru.seltevo.common.Utils;

public class RoleDao extends AbstractIdDao<Role> {

    /**
     * Built on the connection passed to the constructor, so kit lookups run on the same connection
     * as role queries.
     */
    private PermissionKitDao permissionKitDao;

    public RoleDao(Connection con) {
        super(con, "role");
        permissionKitDao = new PermissionKitDao(con);
    }

    @Override
    public List<Role> list(String filter, String orderBy, Object... params) throws SQLException {
        return super.list(null, null);
    }

    /**
     * Reads every role once; with initChilds true, children are linked by reference to items in
     * the same result, not loaded again. Example: a row whose childs holds 3 and 5 gets the items
     * with ids 3 and 5 from the result; a child id with no row of its own is dropped.
     */
    public List<RoleItem> roleItemList(boolean initChilds) throws SQLException {
        List<RoleItem> result = new ArrayList<>();
        String query = "SELECT r.id, r.title, m.title, childs FROM " + tableName + " AS r LEFT JOIN bgs_menu AS m ON m.id=r.menu_id";
        try (Statement st = con.createStatement();
                ResultSet rs = st.executeQuery(query)) {
            // Child ids are kept per role id until all rows are read, because a child row may come
            // after its parent.
            Map<Integer, List<Integer>> roleChildIds = new HashMap<>();
            while (rs.next()) {
                int roleId = rs.getInt("r.id");
                RoleItem roleItem = new RoleItem(roleId, rs.getString("r.title"));
                roleItem.setMenuTitle(rs.getString("m.title"));
                result.add(roleItem);
                if (initChilds) {
                    roleChildIds.put(roleId, Utils.toIntegerList(rs.getString("childs")));
                }
            }
            if (initChilds) {
                for (RoleItem roleItem : result) {
                    List<Integer> childIds = roleChildIds.get(roleItem.getId());
                    if (!childIds.isEmpty()) {
                        result.stream().filter(i -> childIds.contains(i.getId())).forEach(i -> roleItem.getChildren().add(i));
                    }
                }
            }
        }
        return result;
    }

    @Override
    protected Role getFromRS(ResultSet rs) throws SQLException {
        return new Role()
                .setId(rs.getInt("id"))
                .setTitle(rs.getString("title"))
                .setMenuId(rs.getInt("menu_id"))
                .setPermissionKits(permissionKitDao.getByIds(Utils.toIntegerList(rs.getString("permission_kit_ids"))))
                .setChildren(loadChildren(Utils.toIntegerList(rs.getString("childs")))
                );
    }

    /**
     * Null or empty input returns an empty list without a query. Each child row goes through
     * getFromRS, which loads that child's own children, so the depth of the loaded tree follows
     * the stored links.
     */
    private List<Role> loadChildren(List<Integer> childIds) throws SQLException {
        final List<Role> childs = new ArrayList<>();
        if (childIds == null || childIds.isEmpty()) {
            return childs;
        }
        String query = "SELECT * FROM " + this.tableName + " WHERE id IN (" + Utils.toString(childIds) + ")";
        try (Statement statement = this.con.createStatement();
                ResultSet rs = statement.executeQuery(query)) {
            while (rs.next()) {
                childs.add(getFromRS(rs));
            }
        }

        return childs;
    }

    @Override
    protected void updateImpl(Role role) throws SQLException {
        Objects.requireNonNull(role, "role must be not null");
        final List<String> fields = Arrays.asList("title", "menu_id", "childs", "permission_kit_ids");
        try (PreparedStatement ps = prepareStatement(role, fields)) {
            // An empty string is stored when the role has no permission kits.
            String permissionKitIds = "";
            if (Utils.notEmptyCollection(role.getPermissionKits())) {
                permissionKitIds = Utils.toString(Utils.toIdList(role.getPermissionKits()), ",");
            }
            // Values bind in the order of fields: title, menu_id, childs, permission_kit_ids.
            // index, now 5, is handed on to executeUpdate.
            int index = 1;
            ps.setString(index++, role.getTitle());
            ps.setInt(index++, role.getMenuId());
            ps.setString(index++, Utils.toString(Utils.toIdList(role.getChildren())));
            ps.setString(index++, permissionKitIds);
            executeUpdate(role, index, ps);
        }
    }
}
