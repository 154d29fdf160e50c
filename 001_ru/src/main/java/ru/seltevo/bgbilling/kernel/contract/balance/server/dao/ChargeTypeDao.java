/*
 * Stores charge types in contract_charge_types as a tree in which the up column links each row to
 * its parent and type 1 marks a folder. list applies optional filters and feeds both the flat
 * listing and getTree, which nests rows under a synthetic root through the recursive addChild.
 * update either inserts a row or hands off to updateImpl, move reparents rows, and delete is
 * refused while charges use the type. Every write stores editable inverted in flag.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.server.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import ru.seltevo.bgbilling.common.BGRuntimeException;
import ru.seltevo.bgbilling.common.dao.AbstractDirectoryIdDao;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ChargeType;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentTypeItem;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;

public class ChargeTypeDao extends AbstractDirectoryIdDao<ChargeType>
{
    public ChargeTypeDao( Connection con )
    {
        super(con, "contract_charge_types", 0);
    }

    @Override
    public ChargeType getDirectoryItem(String title) throws SQLException
    {
        return null;
    }

    @Override
    public List<ChargeType> directoryItems() throws SQLException
    {
        return list(null, null, (Boolean) null);
    }

    public List<ChargeType> list(Integer editable, Integer type, Boolean isPayback) throws SQLException
    {
        // WHERE true lets each optional filter be appended as an AND clause. A null or negative
        // editable or type, or a null isPayback, leaves that filter out.
        String query = "SELECT * FROM " + tableName + " WHERE true ";
        int index = 1;
        if (editable != null && editable > -1)
            query += " AND flag=?";
        if (type != null && type > -1)
            query += " AND type=?";
        if (isPayback != null)
            query += " AND payback=?";

        query += " ORDER BY title";

        try (PreparedStatement ps = con.prepareStatement(query))
        {
            // These conditions must mirror those above, because index advances only for clauses
            // that were appended. For example, editable=-1, type=2, isPayback=true binds type at
            // position 1 and payback at position 2.
            if (editable != null && editable > -1)
                ps.setInt(index++, editable);

            if (type != null && type > -1)
                ps.setInt(index++, type);

            if (isPayback != null)
                ps.setBoolean(index, isPayback);

            return getListFromRS(ps.executeQuery());
        }
    }

    public Map<Integer, ChargeType> getTypeMapByIds(List<Integer> typeIds) throws SQLException
    {
        Map<Integer, ChargeType> resultMap = new HashMap<Integer, ChargeType>();

        // Builds an id IN clause for the inherited two-argument list, or passes an empty condition
        // when typeIds is null or empty. The map is keyed by id, so duplicate ids give one entry
        // and ids without a row are simply absent.
        for (ChargeType chargeType : list(typeIds != null && typeIds.size() > 0 ?
                                                  "id IN ( " + Utils.toString(typeIds) + " )" : "", null))
        {
            resultMap.put(chargeType.getId(), chargeType);
        }
        return resultMap;
    }

    /**
     * If the target exists but is not a folder, the call ends with no changes. If the target is
     * missing, it is replaced by 0, so the listed rows get up=0.
     */
    public void move( int chargeTypeId, List<Integer> idList ) throws SQLException
    {
        String selectQuery = "SELECT up, type FROM " + tableName + " WHERE id=?";

        HashSet<Integer> parentIds = new HashSet<Integer>();

        try (PreparedStatement ps = con.prepareStatement(selectQuery))
        {
            ps.setInt(1, chargeTypeId);
            // целевой тип должен быть папкой; собираем всех его предков
            try (ResultSet rs = ps.executeQuery())
            {
                if (rs.next())
                {
                    if (rs.getInt(2) != 1)
                    {
                        return;
                    }
                    int parentId = rs.getInt(1);
                    // Climbs the parent chain, reusing the same statement, until a lookup finds no
                    // row. Example: target 10 with up=4, row 4 with up=0 and no row 0 gives
                    // parentIds {4, 0}.
                    while (true)
                    {
                        parentIds.add(parentId);

                        ps.setInt(1, parentId);
                        try (ResultSet rsInner = ps.executeQuery())
                        {
                            if (rsInner.next())
                            {
                                parentId = rsInner.getInt(1);
                            }
                            else
                            {
                                break;
                            }
                        }
                    }
                }
                else
                {
                    chargeTypeId = 0;
                }
            }

            // меняем родителя выбранным типам
            String updateQuery = "UPDATE " + tableName + " SET up=? WHERE id!=? AND id=?";
            // Ancestors are skipped so no cycle forms, and id!=? stops the target from becoming
            // its own parent. Continuing the example with idList [4, 7, 10], only row 7 gets
            // up=10.
            try (PreparedStatement ps2 = con.prepareStatement(updateQuery))
            {
                ps2.setInt(1, chargeTypeId);
                ps2.setInt(2, chargeTypeId);

                for (Integer i : idList)
                {
                    if (!parentIds.contains(i))
                    {
                        ps2.setInt(3, i);
                        ps2.executeUpdate();
                    }
                }
            }
        }
    }

    public PaymentTypeItem getTree( int editable, boolean isPayback, boolean showEmptyRoot ) throws SQLException
    {
        PaymentTypeItem rootItem = new PaymentTypeItem();
        // The root is an editable folder that is not written to the table. Top-level rows attach
        // to it when their up equals its id.
        rootItem.setTitle("Типы");
        rootItem.setType(1);
        rootItem.setEditable(true);

        addChild(rootItem.getId(), rootItem, list(editable, null, isPayback), showEmptyRoot);

        return rootItem;
    }

    @Override
    public int delete(int id) throws SQLException
    {
        // A single contract_charge row whose pt equals the id is enough to block deletion with an
        // exception, hence LIMIT 1.
        String query = "SELECT * FROM contract_charge WHERE pt= " + id + " LIMIT 1";
        try (PreparedStatement ps = con.prepareStatement(query);
             ResultSet rs = ps.executeQuery())
        {
            if (rs.next())
            {
                throw new BGRuntimeException("Удаление запрещенно! Данный тип используется.");
            }
        }
        return super.delete(id);
    }

    /**
     * Обновление данных
     *
     * @param chargeType тип для обновления
     */
    @Override
    public void update( ChargeType chargeType ) throws SQLException
    {
        // Rejects a null bean, a negative parent, or a type other than 0 or 1 with an unchecked
        // exception that has no message, before any SQL runs.
        if (chargeType == null || chargeType.getParentId() < 0 ||
                chargeType.getType() < 0 || chargeType.getType() > 1)
        {
            throw new BGRuntimeException();
        }

        if (chargeType.getId() > 0)
        {
            updateImpl(chargeType);
        }
        else
        {
            final String query = "INSERT INTO " + tableName
                    + " (title, up, type, flag, payback) VALUES ( ?, ?, ?, ?, ? )";
            try (PreparedStatement ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS))
            {
                ps.setString(1, chargeType.getTitle());
                ps.setInt(2, chargeType.getParentId());
                ps.setInt(3, chargeType.getType());
                // flag stores the negation of editable, and getFromRS inverts it back on reading.
                ps.setBoolean(4, !chargeType.getEditable());
                ps.setBoolean(5, chargeType.isPayback());

                ps.executeUpdate();

                // The generated key is written into the same bean, so the caller sees the new id
                // once update returns.
                chargeType.setId(ServerUtils.lastInsertId(ps));
            }
        }
    }

    @Override
    protected void updateImpl(ChargeType b) throws SQLException
    {
        // Rewrites up as well, so saving an existing bean reparents it without the ancestor check
        // that move performs.
        final String query = "UPDATE " + tableName + " SET title=?, type=?, flag=?, up=?, payback=?"
                + " WHERE id=?";

        try (PreparedStatement ps = con.prepareStatement(query))
        {
            ps.setString(1, b.getTitle());
            ps.setInt(2, b.getType());
            ps.setBoolean(3, !b.getEditable());
            ps.setInt(4, b.getParentId());
            ps.setBoolean(5, b.isPayback());
            ps.setInt(6, b.getId());

            ps.executeUpdate();
        }
    }

    @Override
    protected ChargeType getFromRS( ResultSet rs ) throws SQLException
    {
        return new ChargeType()
                .setId(rs.getInt("id"))
                .setTitle(rs.getString("title"))
                .setType(rs.getInt("type"))
                .setEditable(!rs.getBoolean("flag"))
                .setParentId(rs.getInt("up"))
                .setPayback(rs.getBoolean("payback"));
    }

    /**
     * Attaches every entry whose parent id equals up, then recurses with the new child's id. Each
     * level rescans the full list, and rows whose parent is never reached stay out of the tree.
     */
    protected void addChild( int up, PaymentTypeItem rootItem, List<ChargeType> list, boolean showEmptyRoot )
    {
        for (ChargeType listItem : list)
        {
            if (up == listItem.getParentId())
            {
                PaymentTypeItem ptItem = new PaymentTypeItem(listItem);
                rootItem.addChild(ptItem);
                addChild(ptItem.getId(), ptItem, list, showEmptyRoot);
                // The check runs after the child's subtree has been built and pruned. Only folders
                // are removed, and only when showEmptyRoot is false.
                if (!showEmptyRoot && ptItem.isEmpty() && ptItem.getType() == 1)
                {
                    rootItem.removeChild(ptItem);
                }
            }
        }
    }
}
