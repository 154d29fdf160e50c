/*
 * Manages contract parameter groups stored in contract_parameter_group_name, loading each group
 * together with its parameters through a ContractParameterGroupAttrDao on the same connection.
 * Deletion is guarded by usage checks against contracts and contract patterns. After the group row
 * is removed, the group's links are cleared from contract_parameter_group, the table that the
 * attribute DAO's updateLink writes.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.bean.parameter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGRuntimeException;
import ru.seltevo.bgbilling.common.dao.AbstractDirectoryIdDao;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroup;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;
import ru.seltevo.bgbilling.kernel.contract.pattern.server.dao.ContractPatternDao;

public class ContractParameterGroupDao extends AbstractDirectoryIdDao<ContractParameterGroup> {
    /**
     * Built in the constructor on this DAO's connection, so the attribute queries run on that same
     * connection.
     */
    private ContractParameterGroupAttrDao attrDao;

    public ContractParameterGroupDao(Connection con) {
        super(con, "contract_parameter_group_name", 0);
        attrDao = new ContractParameterGroupAttrDao(con);
    }

    @Override
    protected ContractParameterGroup getFromRS(ResultSet rs) throws SQLException {
        // Each group row costs one extra query, because its attribute list is read by group id
        // through attrDao.list(int).
        int id = rs.getInt("id");
        return new ContractParameterGroup()
                .setId(id)
                .setTitle(rs.getString("title"))
                .setAttributeList(attrDao.list(id));
    }

    @Override
    protected void updateImpl(ContractParameterGroup contractParameterGroup) throws SQLException {
        Objects.requireNonNull(contractParameterGroup, "contractParameterGroup must be not null");

        List<String> fields = Arrays.asList("title");

        // Title is the only column written, so 2 is passed to executeUpdate as the next free
        // parameter index.
        try (PreparedStatement ps = prepareStatement(contractParameterGroup, fields)) {
            ps.setString(1, contractParameterGroup.getTitle());
            executeUpdate(contractParameterGroup, 2, ps);
        }
    }

    @Override
    protected int deleteImpl(int id) throws SQLException {
        // Both checks run before any row is removed, so a group used by a contract or a pattern
        // keeps its row and its links.
        checkContractUsed(id);
        checkContractPatternUsed(id);

        int result = super.deleteImpl(id);

        // удаление привязок параметров к группе
        String query = "DELETE FROM contract_parameter_group WHERE gid=?";
        // Links are removed after the group row, so no gid left in contract_parameter_group points
        // at a deleted group.
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setInt(1, id);
            ps.executeUpdate();
        }

        return result;
    }

    private void checkContractUsed(int id) throws SQLException {
        try (ContractDao contractDao = new ContractDao(con, 0)){
            boolean found = contractDao.getCountByParameterGroupId(id) > 0;
            if (found) {
                throw new BGRuntimeException("Удаление невозможно, группа используется в договорах.");
            }
        } catch (BGException ex) {
            logError(ex);
        }
    }

    private void checkContractPatternUsed(int id) throws SQLException {
        if(new ContractPatternDao(con)
            .getCountByParameterGroupId(id) > 0)
        {
            throw new BGRuntimeException("Удаление невозможно, группа используется в шаблонах договора.");
        }
    }

    @Override
    public ContractParameterGroup getDirectoryItem(String title) throws SQLException {
        return super.get("title=?", title);
    }

    @Override
    public List<ContractParameterGroup> directoryItems() throws SQLException {
        // No ordering column is given, so groups come back in whatever order the base list query
        // yields.
        return super.list(null, null);
    }
}
