/*
 * Maps rows of inv_product_period to ProductPeriod beans and back. The connection, table name and
 * module id are held by AbstractIdDao. getFromRS turns one row into a bean, and list uses it for
 * every row its filtered query returns. updateImpl inserts or updates a single bean and then
 * writes the new id or the raised version back into that bean.
 */
package ru.seltevo.oss.systems.inventory.product.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.common.dao.AbstractIdDao;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.oss.systems.inventory.product.common.bean.ProductPeriod;

/**
 * Dao для периодов действия продуктов
 */
public class ProductPeriodDao
    extends AbstractIdDao<ProductPeriod>
{
    public ProductPeriodDao(Connection con, int moduleId)
    {
        super(con, "inv_product_period", moduleId);
    }

    @Override
    protected ProductPeriod getFromRS(ResultSet rs)
        throws SQLException
    {
        // The column names read here must match the columns of the table, because list selects
        // period.* and feeds each row to this method.
        return new ProductPeriod()
            .setId(rs.getInt("id"))
            .setProductId(rs.getInt("productId"))
            .setContractId(rs.getInt("contractId"))
            .setAccountId(rs.getInt("accountId"))
            .setProductSpecId(rs.getInt("productSpecId"))
            .setActivationTime(TimeUtils.convertTimestampToDate(rs.getTimestamp("activationTime")))
            .setTimeFrom(TimeUtils.convertTimestampToDate(rs.getTimestamp("timeFrom")))
            .setTimeTo(TimeUtils.convertTimestampToDate(rs.getTimestamp("timeTo")))
            .setProlongationTime(TimeUtils.convertTimestampToDate(rs.getTimestamp("prolongationTime")))
            .setFlags(rs.getInt("flags"))
            .setVersion(rs.getInt("version"));
    }

    @Override
    protected void updateImpl(ProductPeriod period)
        throws SQLException
    {
        // An id of zero or less means the period is not stored yet and is inserted; an update
        // raises the version.
        final boolean insert = period.getId() <= 0;
        // Both statements bind the same ten columns in the same order, so one binding block serves
        // both. The UPDATE adds the id as its eleventh parameter.
        final String query = insert
            ? "INSERT INTO " + tableName + " (productId, contractId, accountId, productSpecId, activationTime,"
                + " timeFrom, timeTo, prolongationTime, flags, version) VALUES (?,?,?,?,?,?,?,?,?,?)"
            : "UPDATE " + tableName + " SET productId=?, contractId=?, accountId=?, productSpecId=?, activationTime=?,"
                + " timeFrom=?, timeTo=?, prolongationTime=?, flags=?, version=? WHERE id=?";
        // Generated keys are requested for both statements but are read only after an insert.
        try (PreparedStatement ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS))
        {
            ps.setInt(1, period.getProductId());
            ps.setInt(2, period.getContractId());
            ps.setInt(3, period.getAccountId());
            ps.setInt(4, period.getProductSpecId());
            ps.setTimestamp(5, TimeUtils.convertDateToTimestampSeconds(period.getActivationTime()));
            ps.setTimestamp(6, TimeUtils.convertDateToTimestampSeconds(period.getTimeFrom()));
            ps.setTimestamp(7, TimeUtils.convertDateToTimestampSeconds(period.getTimeTo()));
            ps.setTimestamp(8, TimeUtils.convertDateToTimestampSeconds(period.getProlongationTime()));
            ps.setInt(9, period.getFlags());
            // An insert stores the bean's version as it is. An update writes one more than the
            // bean holds, so a bean at version 3 leaves the row at 4.
            ps.setInt(10, insert ? period.getVersion() : period.getVersion() + 1);
            if (!insert)
                ps.setInt(11, period.getId());
            ps.executeUpdate();

            // This keeps the bean in step with the row: an insert takes its new id from the
            // generated keys, and an update raises the bean's version to the value just written.
            if (insert)
                period.setId(ServerUtils.lastInsertId(ps));
            else
                period.setVersion(period.getVersion() + 1);
        }
    }

    /**
     * Периоды продуктов договора. A moduleId below zero means any module, kernel also admits specs
     * with moduleId 0, an accountId of zero or less means any account. timeFrom keeps the periods
     * that start at or after it, timeToFrom the periods that are open or end at or after it (null
     * switches either off). Without needNonActive empty periods (timeFrom not before timeTo) are left out.
     */
    public List<ProductPeriod> list(int moduleId, int contractId, int accountId, boolean kernel,
            Date timeFrom, Date timeToFrom, boolean needNonActive)
        throws SQLException
    {
        final List<ProductPeriod> result = new ArrayList<>();
        // Each optional filter has the form "(? OR condition)", and its boolean parameter is set
        // to true to switch the filter off. Because of the LEFT JOIN, a period whose spec row is
        // missing has a null spec.moduleId. Such a period passes the module filter only when
        // moduleId is below zero.
        final String query = "SELECT period.* FROM " + tableName + " AS period"
            + " LEFT JOIN inv_product_spec AS spec ON period.productSpecId=spec.id"
            + " WHERE period.contractId=? AND (? OR period.accountId=?) AND"
            + " ((? OR spec.moduleId=?) OR (? AND spec.moduleId=0)) AND"
            + " (? OR period.timeFrom>=?) AND"
            + " (? OR period.timeTo IS NULL OR period.timeTo>=?)"
            + (!needNonActive
                ? " AND (period.timeTo IS NULL OR period.timeFrom<period.timeTo)"
                : "")
            + " ORDER BY period.timeFrom";
        try (PreparedStatement ps = con.prepareStatement(query))
        {
            ps.setInt(1, contractId);
            // The account id is bound even when the flag makes the account filter a no-op, because
            // its placeholder is always in the query.
            ps.setBoolean(2, accountId <= 0);
            ps.setInt(3, accountId);
            ps.setBoolean(4, moduleId < 0);
            ps.setInt(5, moduleId);
            ps.setBoolean(6, kernel);
            ps.setBoolean(7, timeFrom == null);
            // A null timeFrom is still bound here; the true flag in parameter 7 makes its value
            // irrelevant. The same holds for timeToFrom in parameters 9 and 10.
            ps.setTimestamp(8, TimeUtils.convertDateToTimestamp(timeFrom));
            ps.setBoolean(9, timeToFrom == null);
            ps.setTimestamp(10, TimeUtils.convertDateToTimestamp(timeToFrom));

            try (ResultSet rs = ps.executeQuery())
            {
                while (rs.next())
                    result.add(getFromRS(rs));
            }
        }

        return result;
    }
}
