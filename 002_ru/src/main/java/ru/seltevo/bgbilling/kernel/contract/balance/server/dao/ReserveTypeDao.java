/*
 * Data access for the reserve type directory stored in the contract_reserve_types table, built on
 * the generic id-keyed directory DAO. Rows are turned into ReserveType beans by getFromRS, and
 * updateImpl writes title and used through the base class's prepared statement helpers. Callers
 * can list all types, list only those flagged as used, or fetch a map of types keyed by id for a
 * given id list.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.server.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import ru.seltevo.bgbilling.common.dao.AbstractDirectoryIdDao;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ReserveType;
import ru.seltevo.common.Utils;

public class ReserveTypeDao
    extends AbstractDirectoryIdDao<ReserveType>
{
    public ReserveTypeDao(Connection con)
    {
        super(con, "contract_reserve_types", 0);
    }

    @Override
    public ReserveType getDirectoryItem(String title) throws SQLException
    {
        return null; //TODO implement
    }

    public List<ReserveType> directoryItems() throws SQLException
    {
        return list(false);
    }

    /**
     * With used set, the base list is called with the "used=?" condition; otherwise it is called
     * with no condition.
     */
    public List<ReserveType> list(boolean used) throws SQLException
    {
        if( used)
            return super.list( "used=?", null, true);
        else
            return super.list(null, null);
    }

    public Map<Integer, ReserveType> getTypeMapByIds(List<Integer> typeIds) throws SQLException
    {
        Map<Integer, ReserveType> resultMap = new HashMap<Integer, ReserveType>();
        // For a non-empty id list the filter is an "id IN ( ... )" clause built by Utils.toString;
        // a null or empty list passes an empty filter string instead.
        List<ReserveType> typeList = list(typeIds != null && typeIds.size() > 0 ? "id IN ( " + Utils.toString(typeIds) + " )" : "", null);
        for(ReserveType type : typeList)
        {
            // Keyed by id, so if the query returned the same id twice the later bean would replace
            // the earlier one.
            resultMap.put(type.getId(), type);
        }
        return resultMap;
    }

    @Override
    protected ReserveType getFromRS(ResultSet rs) throws SQLException
    {
        return new ReserveType()
            .setId(rs.getInt("id"))
            .setTitle(rs.getString("title"))
            .setUsed(rs.getBoolean("used"));
    }

    @Override
    protected void updateImpl(ReserveType reserveType) throws SQLException
    {
        Objects.requireNonNull(reserveType, "reserveType must be not null");

        List<String> fields = Arrays.asList("title", "used");
        try(PreparedStatement ps = prepareStatement(reserveType, fields))
        {
            int index = 1;
            // Parameters are bound in the same order as the fields list, title then used;
            // reordering either one alone would swap the values written to the columns.
            ps.setString(index++, reserveType.getTitle());
            ps.setBoolean(index++, reserveType.isUsed());

            // After the two bindings index is 3, the next free parameter position, which
            // executeUpdate receives along with the bean.
            executeUpdate(reserveType, index, ps);
        }
    }
}
