/*
 * Stores the values offered by multilist contract parameters in
 * contract_parameter_type_multilist_values, each linked to its parameter through pid, using the
 * same pattern as the single-list value DAO. A positive parameterTypeId limits title lookups and
 * the title-sorted directory to one parameter. Values still referenced from
 * contract_parameter_type_multilist_item cannot be deleted.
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
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterMultiListItem;

public class ContractParameterMultiListItemDao extends AbstractDirectoryIdDao<ContractParameterMultiListItem> {
    /**
     * Compared with pid in lookups; a value of 0 or less means no parameter filter.
     */
    private int parameterTypeId;

    public ContractParameterMultiListItemDao(Connection con, int parameterTypeId) {
        super(con, "contract_parameter_type_multilist_values", 0);
        this.parameterTypeId = parameterTypeId;
    }

    @Override
    protected ContractParameterMultiListItem getFromRS(ResultSet rs) throws SQLException {
        // The pid column is read back, so loaded items carry the parameter id that updateImpl writes.
        ContractParameterMultiListItem result = new ContractParameterMultiListItem();
        result.setId(rs.getInt("id"));
        result.setParameterId(rs.getInt("pid"));
        result.setTitle(rs.getString("title"));
        result.setInUse(rs.getBoolean("inUse"));
        return result;
    }

    @Override
    protected void updateImpl(ContractParameterMultiListItem contractParameterMultiListItem) throws SQLException {
        Objects.requireNonNull(contractParameterMultiListItem, "contractParameterMultiListItem must be not null");
        // Placeholders follow this field order, so the setters below must keep the order title,
        // pid, inUse. index ends at 4 and is passed on for the remaining binding.
        List<String> fields = Arrays.asList("title", "pid", "inUse");
        try (PreparedStatement ps = prepareStatement(contractParameterMultiListItem, fields)) {
            int index = 1;
            ps.setString(index++, contractParameterMultiListItem.getTitle());
            ps.setInt(index++, contractParameterMultiListItem.getParameterId());
            ps.setBoolean(index++, contractParameterMultiListItem.isInUse());
            executeUpdate(contractParameterMultiListItem, index, ps);
        }
    }

    @Override
    protected int deleteImpl(int id) throws SQLException {
        boolean isUsed = false;
        // Deletion is refused while any contract multilist entry references the value.
        String query = "SELECT cid FROM contract_parameter_type_multilist_item WHERE val=? LIMIT 1";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setInt(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                isUsed = rs.next();
            }
        }
        // isUsed is read after the statement has closed. A match raises BGRuntimeException with
        // the list.value.deleteError.isUsed key, and the row stays.
        if (isUsed) {
            throw new BGRuntimeException(
                "Нельзя удалить данное значение, т.к. оно используется.",
                "list.value.deleteError.isUsed");
        }
        return super.deleteImpl(id);
    }

    @Override
    public ContractParameterMultiListItem getDirectoryItem(String title) throws SQLException {
        // When a parameter is set, a title shared by values of different parameters is resolved
        // only within that parameter.
        return parameterTypeId > 0 ? super.get("title=? AND pid=?", title, parameterTypeId) : super.get("title=?", title);
    }

    @Override
    public List<ContractParameterMultiListItem> directoryItems() throws SQLException {
        // Both branches order by title, so the listing is sorted by title with or without the
        // filter.
        return parameterTypeId > 0 ?
            super.list("pid=?", "title", parameterTypeId)
            :
            super.list(null, "title");
    }
}
