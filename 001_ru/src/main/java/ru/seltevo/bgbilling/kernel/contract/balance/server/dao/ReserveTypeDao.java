/*
 * Reads and writes reserve types in contract_reserve_types, each with a title and a used flag. It
 * relies on inherited helpers to build and run the SQL, while getFromRS maps rows to beans and
 * updateImpl supplies column values in a fixed order.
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

public class ReserveTypeDao extends AbstractDirectoryIdDao<ReserveType>
{
    public ReserveTypeDao( Connection con )
    {
        super(con, "contract_reserve_types", 0);
    }

    @Override
    public ReserveType getDirectoryItem(String title) throws SQLException
    {
        return null;
    }

    @Override
    public List<ReserveType> directoryItems() throws SQLException
    {
        return list(false);
    }

    public List<ReserveType> list(boolean used) throws SQLException
    {
        // With used=true, only rows whose used column is true are returned. With false, no filter
        // applies, so directoryItems lists every type.
        if (used)
        {
            return super.list("used=?", null, true);
        }
        else
        {
            return super.list(null, null);
        }
    }

    public Map<Integer, ReserveType> getTypeMapByIds(List<Integer> typeIds) throws SQLException
    {
        Map<Integer, ReserveType> resultMap = new HashMap<Integer, ReserveType>();

        // The ids become an IN condition, while a null or empty list passes an empty condition.
        // Duplicate ids collapse into a single map key.
        for (ReserveType reserveType : list(typeIds != null && typeIds.size() > 0 ?
                                            "id IN ( " + Utils.toString(typeIds) + " )" : "", null))
        {
            resultMap.put(reserveType.getId(), reserveType);
        }
        return resultMap;
    }

    @Override
    protected ReserveType getFromRS( ResultSet rs ) throws SQLException
    {
        return new ReserveType()
                .setId(rs.getInt("id"))
                .setTitle(rs.getString("title"))
                .setUsed(rs.getBoolean("used"));
    }

    @Override
    protected void updateImpl( ReserveType reserveType ) throws SQLException
    {
        Objects.requireNonNull(reserveType, "reserveType must be not null");

        // The bindings below must follow this field order: title first, then used.
        List<String> fields = Arrays.asList("title", "used");

        try(PreparedStatement ps = prepareStatement(reserveType, fields))
        {
            int index = 1;
            ps.setString(index++, reserveType.getTitle());
            ps.setBoolean(index++, reserveType.isUsed());

            // After the two bindings, index is 3, and it is passed on as the next free parameter
            // position.
            executeUpdate(reserveType, index, ps);
        }
    }
}
