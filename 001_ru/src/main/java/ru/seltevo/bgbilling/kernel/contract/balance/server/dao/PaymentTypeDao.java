/*
 * Keeps payment types in contract_payment_types as a tree in which up links each row to its parent
 * and type 1 marks a folder. list supplies both the directory listing and the rows that getTree
 * nests under a synthetic root through addChild. update inserts new rows or delegates to
 * updateImpl, move reparents rows while skipping the target's ancestors, and delete is refused
 * while payments use the type. Unlike charge types, there is no payback attribute, and flag always
 * holds editable inverted.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.server.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import ru.seltevo.bgbilling.common.BGRuntimeException;
import ru.seltevo.bgbilling.common.dao.AbstractDirectoryIdDao;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentType;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentTypeItem;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;

public class PaymentTypeDao extends AbstractDirectoryIdDao<PaymentType>
{
    public PaymentTypeDao( Connection con )
    {
        super(con, "contract_payment_types", 0);
    }

    @Override
    public PaymentType getDirectoryItem(String title) throws SQLException
    {
        return null;
    }

    @Override
    public List<PaymentType> directoryItems() throws SQLException
    {
        // Both filters are null, so all payment types come back sorted by title.
        return list(null, null);
    }

    public List<PaymentType> list(Integer editable, Integer type) throws SQLException
    {
        final List<PaymentType> list = new ArrayList<PaymentType>();

        // The table name is written out here instead of taken from tableName, so both must change
        // together if the table is renamed.
        String query = "SELECT * FROM contract_payment_types WHERE true ";

        if (editable != null && editable > -1)
            query += " AND flag=?";
        if (type != null && type > -1)
            query += " AND type=?";

        query += " ORDER BY title";

        try (PreparedStatement ps = con.prepareStatement(query))
        {
            int index = 1;

            // Parameters are bound in clause order. type is the last possible placeholder, so
            // index needs no increment after it. With editable=0 and type=1, flag binds at 1 and
            // type at 2.
            if (editable != null && editable > -1)
                ps.setInt(index++, editable);

            if (type != null && type > -1)
                ps.setInt(index, type);

            try (ResultSet rs = ps.executeQuery())
            {
                // Each row is mapped through getFromRS. A query with no matches returns an empty
                // list, not null.
                while (rs.next())
                {
                    list.add(getFromRS(rs));
                }
            }
        }
        return list;
    }

    /**
     * Loads every type that matches the editable filter, of any type, and nests it under a
     * synthetic editable folder root that is not stored in the table.
     */
    public PaymentTypeItem getTree( int editable, boolean showEmptyRoot ) throws SQLException
    {
        PaymentTypeItem rootItem = new PaymentTypeItem();
        rootItem.setTitle("Типы");
        rootItem.setType(1);
        rootItem.setEditable(true);

        addChild(rootItem.getId(), rootItem, list(editable, null), showEmptyRoot);

        return rootItem;
    }

    /**
     * If the target exists but is not a folder, the call is a no-op. If the target does not exist,
     * it is replaced by 0, so the listed rows are given up=0.
     */
    public void move( int paymentTypeId, List<Integer> idList ) throws SQLException
    {
        String selectQuery = "SELECT up, type FROM " + tableName + " WHERE id=?";

        HashSet<Integer> parentIds = new HashSet<Integer>();

        try (PreparedStatement ps = con.prepareStatement(selectQuery))
        {
            ps.setInt(1, paymentTypeId);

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
                    // Records each id while climbing from the target's parent, until a lookup
                    // returns no row. Example: target 3 with up=2, row 2 with up=0 and no row 0
                    // gives parentIds {2, 0}.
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
                    paymentTypeId = 0;
                }
            }

            // меняем родителя выбранным типам
            String updateQuery = "UPDATE " + tableName + " SET up=? WHERE id!=? AND id=?";
            try (PreparedStatement psUpdate = con.prepareStatement(updateQuery))
            {
                psUpdate.setInt(1, paymentTypeId);
                psUpdate.setInt(2, paymentTypeId);

                // Ancestors are skipped so no cycle can form, and id!=? leaves the target itself
                // untouched. For the example above, idList [2, 3, 8] changes only row 8.
                for (Integer i : idList)
                {
                    if (!parentIds.contains(i))
                    {
                        psUpdate.setInt(3, i);
                        psUpdate.executeUpdate();
                    }
                }
            }
        }
    }

    /**
     * Обновление данных
     *
     * @param paymentType тип для обновления
     */
    @Override
    public void update( PaymentType paymentType ) throws SQLException
    {
        // A null bean, a negative parent, or a type outside 0..1 throws an unchecked exception
        // with no message, before any SQL runs.
        if (paymentType == null || paymentType.getParentId() < 0 ||
            paymentType.getType() < 0 || paymentType.getType() > 1)
        {
            throw new BGRuntimeException();
        }

        if (paymentType.getId() > 0)
            updateImpl(paymentType);
        else
        {
            // The insert carries title, parent, type, and editable inverted into flag. Nothing
            // else is stored.
            final String query = "INSERT INTO " + tableName
                                 + " ( title, up, type, flag ) VALUES ( ?, ?, ?, ? )";
            try(PreparedStatement ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS))
            {
                ps.setString(1, paymentType.getTitle());
                ps.setInt(2, paymentType.getParentId());
                ps.setInt(3, paymentType.getType());
                ps.setBoolean(4, !paymentType.getEditable());

                ps.executeUpdate();
                // The generated key becomes the bean's id, so the caller can use it right after
                // update.
                paymentType.setId(ServerUtils.lastInsertId(ps));
            }
        }
    }

    @Override
    protected void updateImpl(PaymentType paymentType) throws SQLException
    {
        // Saving an existing bean also rewrites up, which reparents it without the ancestor checks
        // done in move.
        final String query = "UPDATE " + tableName + " SET title=?, type=?, flag=?, up=?"
                             + " WHERE id=?";

        try(PreparedStatement ps = con.prepareStatement(query))
        {
            ps.setString(1, paymentType.getTitle());
            ps.setInt(2, paymentType.getType());
            ps.setBoolean(3, !paymentType.getEditable());
            ps.setInt(4, paymentType.getParentId());
            ps.setInt(5, paymentType.getId());

            ps.executeUpdate();
        }
    }

    @Override
    protected PaymentType getFromRS( ResultSet rs ) throws SQLException
    {
        // Maps one row to a bean, turning flag back into editable by negation.
        return new PaymentType()
                .setId(rs.getInt("id"))
                .setTitle(rs.getString("title"))
                .setType(rs.getInt("type"))
                .setEditable(!rs.getBoolean("flag"))
                .setParentId(rs.getInt("up"));
    }

    @Override
    public int delete(int id) throws SQLException
    {
        // One contract_payment row whose pt equals the id is enough to block deletion with an
        // exception.
        String query = "SELECT * FROM contract_payment WHERE pt= " + id + " LIMIT 1";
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

    public Map<Integer, PaymentType> getTypeMapByIds(List<Integer> typeIds) throws SQLException
    {
        Map<Integer, PaymentType> resultMap = new HashMap<Integer, PaymentType>();

        // Filters with an id IN clause built from typeIds, or passes an empty condition when the
        // list is null or empty. Ids with no row produce no map entry.
        for (PaymentType paymentType : list(typeIds != null && typeIds.size() > 0 ?
                                            "id IN ( " + Utils.toString(typeIds) + " )" : "", null))
        {
            resultMap.put(paymentType.getId(), paymentType);
        }
        return resultMap;
    }

    /**
     * Works depth first. Each matching entry is attached, its subtree is built from the same full
     * list, and only then is it checked for pruning. Rows whose parent is never reached stay out
     * of the tree.
     */
    protected void addChild( int up, PaymentTypeItem rootItem, List<PaymentType> list, boolean showEmptyRoot )
    {
        for (PaymentType listItem : list)
        {
            if (up == listItem.getParentId())
            {
                PaymentTypeItem ptItem = new PaymentTypeItem(listItem);
                rootItem.addChild(ptItem);
                addChild(ptItem.getId(), ptItem, list, showEmptyRoot);
                if (!showEmptyRoot && ptItem.isEmpty() && ptItem.getType() == 1)
                {
                    rootItem.removeChild(ptItem);
                }
            }
        }
    }
}
