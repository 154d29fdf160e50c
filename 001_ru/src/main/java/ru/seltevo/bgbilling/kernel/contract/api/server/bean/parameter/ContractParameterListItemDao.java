/*
 * Stores the selectable values of list-type contract parameters in
 * contract_parameter_type_7_values, each row tied to its parameter by pid. A positive
 * parameterTypeId given at construction limits title lookups and the directory listing to that
 * parameter; zero or less covers all parameters. Deletion is refused while
 * contract_parameter_type_7 still holds a contract value that points at the item.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.bean.parameter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import ru.seltevo.bgbilling.common.BGRuntimeException;
import ru.seltevo.bgbilling.common.dao.AbstractDirectoryIdDao;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterListItem;

public class ContractParameterListItemDao extends AbstractDirectoryIdDao<ContractParameterListItem> {
    /**
     * Compared with the pid column in lookups; a value of 0 or less turns the filter off.
     */
    private int parameterTypeId;

    public ContractParameterListItemDao(Connection con, int parameterTypeId) {
        super(con, "contract_parameter_type_7_values", 0);
        this.parameterTypeId = parameterTypeId;
    }

    @Override
    protected ContractParameterListItem getFromRS(ResultSet rs) throws SQLException {
        return new ContractParameterListItem()
                .setId(rs.getInt("id"))
                .setTitle(rs.getString("title"))
                .setParameterId(rs.getInt("pid"))
                .setInUse(rs.getBoolean("inUse"));
    }

    @Override
    protected void updateImpl(ContractParameterListItem contractParameterListItem) throws SQLException {
        Objects.requireNonNull(contractParameterListItem, "contractParameterListItem must be not null");

        // Placeholders follow this field order, so the setters below must keep the order title,
        // pid, inUse. After the three values, index is 4, the next free placeholder, which is
        // passed to executeUpdate.
        List<String> fields = Arrays.asList("title", "pid", "inUse");

        try (PreparedStatement ps = prepareStatement(contractParameterListItem, fields)) {
            int index = 1;

            ps.setString(index++, contractParameterListItem.getTitle());
            ps.setInt(index++, contractParameterListItem.getParameterId());
            ps.setBoolean(index++, contractParameterListItem.isInUse());

            executeUpdate(contractParameterListItem, index, ps);
        }
    }

    @Override
    protected int deleteImpl(int id) throws SQLException {
        // A value is in use if any contract row of list type references it.
        String query =
                "SELECT cid FROM contract_parameter_type_7 WHERE val=? LIMIT 1";
        // This query runs before super.deleteImpl, so an item referenced by any contract raises
        // BGRuntimeException with a message key and nothing is deleted.
        try (PreparedStatement ps = con.prepareStatement(query)) {
            boolean isUsed = false;
            ps.setInt(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                isUsed = rs.next();
            }
            if (isUsed) {
                throw new BGRuntimeException(
                        "Нельзя удалить данное значение, т.к. оно используется.",
                        "list.value.deleteError.isUsed"
                );
            }
        }
        return super.deleteImpl(id);
    }

    @Override
    public ContractParameterListItem getDirectoryItem(String title) throws SQLException {
        // When a parameter is set, the same title under another parameter is not found; otherwise
        // the title alone is matched across all parameters.
        return parameterTypeId > 0 ? super.get("title=? AND pid=?", title, parameterTypeId) : super.get("title=?", title);
    }

    @Override
    public List<ContractParameterListItem> directoryItems() throws SQLException {
        // No sort column is given here, unlike the multilist DAO, which orders its values by
        // title.
        return parameterTypeId > 0 ?
                super.list("pid=?", null, parameterTypeId)
                :
                super.list(null, null);
    }
}
