/*
 * Decides whether a product spec attribute can be deleted. It reads the attribute's type from
 * entity_spec_attr, builds the value table name from that type, and looks for any row that uses
 * the attribute. The connection is supplied by the caller, and close does nothing, so the caller
 * keeps ownership of the connection.
 */
package ru.seltevo.oss.systems.inventory.product.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;

/**
 * Dao спецификаций продуктов: значения их атрибутов лежат в таблицах
 * inv_product_spec_param_value_&lt;тип&gt; (колонки inv_product_spec_id, param_id, value).
 */
public class ProductSpecDao
    implements AutoCloseable
{
    private static final String PREFIX = "inv_product_spec";

    private final Connection con;

    public ProductSpecDao(Connection con)
    {
        this.con = con;
    }

    /**
     * @return true, если у спецификаций продуктов нет значений атрибута entitySpecAttrId (его можно удалить)
     */
    public boolean checkEntitySpecAttrDelete(int entitySpecAttrId)
        throws SQLException
    {
        EntitySpecAttrType type = null;
        try (PreparedStatement ps = con.prepareStatement("SELECT type FROM entity_spec_attr WHERE id=?"))
        {
            ps.setInt(1, entitySpecAttrId);
            try (ResultSet rs = ps.executeQuery())
            {
                if (rs.next())
                {
                    // An unknown type code becomes null, just like an attribute that does not
                    // exist.
                    type = EntitySpecAttrType.optEntitySpecAttrType(rs.getInt(1)).orElse(null);
                }
            }
        }
        // With no known type there is no value table to check, so deletion is allowed.
        if (type == null)
        {
            return true;
        }

        // BOOLEAN values live in the "_flag" table; every other type uses its type name as the
        // suffix.
        String table = PREFIX + "_param_value_" + (type == EntitySpecAttrType.BOOLEAN ? "flag" : type.getTypeName());
        // If the value table does not exist in the current catalog, no values can be stored, so
        // the attribute is reported as deletable.
        if (!con.getMetaData().getTables(con.getCatalog(), null, table, null).next())
        {
            return true;
        }
        // The table name is concatenated because identifiers cannot be bound as parameters. LIMIT
        // 1 stops the query at the first match.
        try (PreparedStatement ps = con.prepareStatement("SELECT 1 FROM " + table + " WHERE param_id=? LIMIT 1"))
        {
            ps.setInt(1, entitySpecAttrId);
            try (ResultSet rs = ps.executeQuery())
            {
                return !rs.next();
            }
        }
    }

    @Override
    public void close()
    {
    }
}
