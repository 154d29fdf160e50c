/*
 * Reads and writes contract object types kept in the object_type table, together with their module
 * links in object_type_module. Row mapping, update and delete run through the
 * AbstractDirectoryIdDao base class. Each override adds handling for the link table: getFromRS
 * runs one extra query per row to collect module ids, updateImpl rewrites the links after updating
 * the row, and deleteImpl removes the links after deleting the row.
 */
package ru.seltevo.bgbilling.kernel.contract.object.server.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import ru.seltevo.bgbilling.common.dao.AbstractDirectoryIdDao;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ContractObjectType;

/**
 * Доступ к данным об типах объектов.
 *
 */
public class ContractObjectTypeDao extends AbstractDirectoryIdDao<ContractObjectType> {

    public ContractObjectTypeDao(Connection con) {
        super(con, "object_type", 0);
    }

    @Override
    protected ContractObjectType getFromRS(ResultSet rs) throws SQLException {
        int id = rs.getInt("id");

        // вычитка id-шников модулей
        Set<Integer> moduleIds = new HashSet<>();
        // Runs once for each mapped row on its own statement, so the outer rs cursor is left
        // alone. Duplicate link rows collapse into one id in the set, and a type with no links
        // gets an empty set.
        String query = "SELECT mid FROM object_type_module WHERE type_id=?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setInt(1, id);
            try (ResultSet rs2 = ps.executeQuery()) {
                while (rs2.next()) {
                    moduleIds.add(rs2.getInt(1));
                }
            }
        }

        return new ContractObjectType()
                .setId(id)
                .setTitle(rs.getString("title"))
                .setEntityTitleMacros(rs.getString("name_macros"))
                .setComment(rs.getString("comment"))
                .setHidden(rs.getBoolean("ishidden"))
                .setModuleIds(moduleIds);
    }

    /**
     * Обновляет тип объекта и его привязки к модулям.
     * @param contractObjectType тип объекта
     */
    @Override
    protected void updateImpl(ContractObjectType contractObjectType) throws SQLException {
        Objects.requireNonNull(contractObjectType, "contractObjectType must be not null");
        // These column names must stay in the same order as the four setters below, because
        // parameters are bound by position starting at 1.
        List<String> fields = Arrays.asList("title", "name_macros", "comment", "ishidden");
        try (PreparedStatement ps = prepareStatement(contractObjectType, fields)) {
            int index = 1;
            ps.setString(index++, contractObjectType.getTitle());
            ps.setString(index++, contractObjectType.getEntityTitleMacros());
            ps.setString(index++, contractObjectType.getComment());
            ps.setBoolean(index++, contractObjectType.isHidden());
            // After the four values have been bound, index is 5, and it is passed to executeUpdate
            // together with the statement.
            executeUpdate(contractObjectType, index, ps);
        }
        // вначале удаляем все существующие привязки для данного id типа объекта
        String query = "DELETE FROM object_type_module WHERE type_id=?";
        // This delete must run before the insert batch. Otherwise, links for modules dropped from
        // the type would remain, and links that are re-added would appear twice.
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setInt(1, contractObjectType.getId());
            ps.executeUpdate();
        }
        // а уже после добавляем актуальные
        query = "INSERT INTO object_type_module SET type_id=?, mid=?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setInt(1, contractObjectType.getId());
            // Only the second parameter changes from row to row. An empty module set adds no batch
            // entries, so the type ends up with no links.
            for (Integer moduleId : contractObjectType.getModuleIds()) {
                ps.setInt(2, moduleId);
                ps.addBatch();
            }
            ps.executeBatch();
        }
    }

    @Override
    protected int deleteImpl(int id) throws SQLException {
        // The type row is removed first through the base class. Its result is what the caller
        // receives, whatever the link delete below affects.
        int result = super.deleteImpl(id);
        //после удаления типа объекта нужно не забыть удалить связи с модулями
        String query = "DELETE FROM object_type_module WHERE type_id=?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setInt(1, id);
            ps.executeUpdate();
        }
        return result;
    }

    @Override
    public ContractObjectType getDirectoryItem(String title) throws SQLException {
        // Finds a single type by exact title, using a parameterised condition in the base get.
        return super.get("title=?", title);
    }

    @Override
    public List<ContractObjectType> directoryItems() throws SQLException {
        return super.list(null, null);
    }
}
