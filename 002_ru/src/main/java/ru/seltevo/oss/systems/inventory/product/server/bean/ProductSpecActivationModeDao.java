/*
 * Reads and writes the activation-mode reference table inv_product_spec_activation_mode, with
 * module id 0 passed to the base DAO. getFromRS maps a row to a bean. updateImpl binds six fields
 * into a statement prepared by the base class and leaves execution to the base executeUpdate.
 */
package ru.seltevo.oss.systems.inventory.product.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import ru.seltevo.bgbilling.common.dao.AbstractIdDao;
import ru.seltevo.oss.systems.inventory.product.common.bean.ProductSpecActivationMode;

/**
 * Режимы активации продуктов (справочник).
 */
public class ProductSpecActivationModeDao
    extends AbstractIdDao<ProductSpecActivationMode>
{
    public ProductSpecActivationModeDao(Connection con)
    {
        super(con, "inv_product_spec_activation_mode", 0);
    }

    @Override
    protected ProductSpecActivationMode getFromRS(ResultSet rs)
        throws SQLException
    {
        return new ProductSpecActivationMode()
            .setId(rs.getInt("id"))
            .setTitle(rs.getString("title"))
            .setModuleId(rs.getInt("moduleId"))
            .setPeriodMode(rs.getInt("periodMode"))
            .setPeriodAmount(rs.getInt("periodAmount"))
            .setDeactivationMode(rs.getInt("deactivationMode"))
            .setReactivationMode(rs.getInt("reactivationMode"));
    }

    @Override
    protected void updateImpl(ProductSpecActivationMode mode)
        throws SQLException
    {
        // The order of these names must match parameter indexes 1 to 6 below. Adding a column
        // means changing both places together.
        List<String> fields = List.of("title", "moduleId", "periodMode", "periodAmount", "deactivationMode", "reactivationMode");
        try (PreparedStatement ps = prepareStatement(mode, fields))
        {
            ps.setString(1, mode.getTitle());
            ps.setInt(2, mode.getModuleId());
            ps.setInt(3, mode.getPeriodMode());
            ps.setInt(4, mode.getPeriodAmount());
            ps.setInt(5, mode.getDeactivationMode());
            ps.setInt(6, mode.getReactivationMode());
            // Index 7 is the first position after the six bound fields.
            executeUpdate(mode, 7, ps);
        }
    }

    @Override
    public List<ProductSpecActivationMode> list()
        throws SQLException
    {
        return list(null, "title");
    }
}
