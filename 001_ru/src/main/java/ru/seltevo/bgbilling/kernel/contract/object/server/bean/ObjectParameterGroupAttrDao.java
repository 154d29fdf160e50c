/*
 * Reads and writes object parameter definitions in the "object_param" directory table. The numeric
 * type code in that table is translated to EntitySpecAttrType codes in both directions. getFromRS
 * converts the stored code on read, and updateImpl converts it back before writing. Items can be
 * fetched by title or listed in full.
 */
package ru.seltevo.bgbilling.kernel.contract.object.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import ru.seltevo.bgbilling.common.dao.AbstractDirectoryIdDao;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ObjectParameterGroupAttr;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;

public class ObjectParameterGroupAttrDao extends AbstractDirectoryIdDao<ObjectParameterGroupAttr> {

    /**
     * Конструктор с присвоением соединения с БД и версии справочника
     *
     * @param con соединение с БД
     */
    public ObjectParameterGroupAttrDao(Connection con) {
        super(con, "object_param", 0);
    }

    /**
     * The stored codes 1 to 5 map to TEXT, LIST, DATE, ADDRESS and BOOLEAN. Any other stored value
     * becomes 0.
     */
    static private int toEntityType(int parameterType) {
        switch (parameterType) {
            case 1: {
                return EntitySpecAttrType.TEXT.getCode();
            }
            case 2: {
                return EntitySpecAttrType.LIST.getCode();
            }
            case 3: {
                return EntitySpecAttrType.DATE.getCode();
            }
            case 4: {
                return EntitySpecAttrType.ADDRESS.getCode();
            }
            case 5: {
                return EntitySpecAttrType.BOOLEAN.getCode();
            }
        }
        return 0;
    }

    /**
     * This is the inverse of toEntityType. An enum constant outside these five gives 0. A code
     * that optEntitySpecAttrType does not recognise makes Optional.get throw
     * NoSuchElementException.
     */
    static private int toParameterType(int entitySpecAttrTypeId) {
        switch (EntitySpecAttrType.optEntitySpecAttrType(entitySpecAttrTypeId).get()) {
            case TEXT: {
                return 1;
            }
            case LIST: {
                return 2;
            }
            case DATE: {
                return 3;
            }
            case ADDRESS: {
                return 4;
            }
            case BOOLEAN: {
                return 5;
            }
        }
        return 0;
    }

    @Override
    protected ObjectParameterGroupAttr getFromRS(ResultSet rs) throws SQLException {
        return new ObjectParameterGroupAttr()
                .setId(rs.getInt("id"))
                .setTitle(rs.getString("title"))
                .setType(toEntityType(rs.getInt("type")))
                .setComment(rs.getString("comment"))
                .setHistory(rs.getBoolean("history"));
    }

    @Override
    protected void updateImpl(ObjectParameterGroupAttr objectParameterGroupAttr) throws SQLException {
        // The field order here must match the binding order below, since the prepared statement's
        // placeholders follow this list.
        List<String> fields = Arrays.asList("title", "type", "comment", "history");
        try (PreparedStatement ps = prepareStatement(objectParameterGroupAttr, fields)) {
            int index = 1;
            ps.setString(index++, objectParameterGroupAttr.getTitle());
            ps.setInt(index++, toParameterType(objectParameterGroupAttr.getType()));
            ps.setString(index++, objectParameterGroupAttr.getComment());
            ps.setBoolean(index++, objectParameterGroupAttr.isHistory());
            // The index after the four bound fields, which is 5, is passed on as the next free
            // parameter position.
            executeUpdate(objectParameterGroupAttr, index, ps);
        }
    }

    @Override
    public ObjectParameterGroupAttr getDirectoryItem(String title) throws SQLException {
        // Looks up a single item whose title equals the given string.
        return get("title=?", title);
    }

    @Override
    public List<ObjectParameterGroupAttr> directoryItems() throws SQLException {
        return list(null, null);
    }
}
