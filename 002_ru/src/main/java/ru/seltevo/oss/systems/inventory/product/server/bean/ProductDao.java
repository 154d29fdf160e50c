/*
 * Reads and writes contract products (subscriptions) in the inv_product table over the connection
 * given to the base id DAO. updateImpl inserts a row when the product has no positive id and
 * otherwise updates its editable columns. deactivate closes a subscription or restores it, and
 * updateDeviceState records device-side state. The list methods filter by contract, account,
 * module and time with optional conditions, and the check methods throw BGRuntimeException to
 * block deleting a product spec or activation mode that rows still refer to. Every read goes
 * through getFromRS, which reads spec.title only when the query joined inv_product_spec.
 */
package ru.seltevo.oss.systems.inventory.product.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.common.BGRuntimeException;
import ru.seltevo.bgbilling.common.dao.AbstractIdDao;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.oss.systems.inventory.product.common.bean.Product;

/**
 * Dao для таблиц с продуктами
 */
public class ProductDao
    extends AbstractIdDao<Product>
{
    public ProductDao(Connection con)
    {
        super(con, "inv_product", 0);
    }

    /**
     * titleLoad must be true only for result sets from the joined query in list, because plain
     * SELECT * rows have no spec.title column. Otherwise the title is set to an empty string.
     */
    private Product getFromRS(ResultSet rs, boolean titleLoad)
        throws SQLException
    {
        return new Product()
            .setId(rs.getInt("id"))
            .setContractId(rs.getInt("contractId"))
            .setAccountId(rs.getInt("accountId"))
            .setProductSpecId(rs.getInt("productSpecId"))
            .setTimeFrom(TimeUtils.convertTimestampToDate(rs.getTimestamp("timeFrom")))
            .setTimeTo(TimeUtils.convertTimestampToDate(rs.getTimestamp("timeTo")))
            .setActivationModeId(rs.getInt("activationModeId"))
            .setActivationTime(TimeUtils.convertTimestampToDate(rs.getTimestamp("activationTime")))
            .setActivationPrice(rs.getBigDecimal("activationPrice"))
            .setDeactivationTime(TimeUtils.convertTimestampToDate(rs.getTimestamp("deactivationTime")))
            .setUserId(rs.getInt("userId"))
            .setDeviceProductId(rs.getString("deviceProductId"))
            .setDeviceState(rs.getShort("deviceState"))
            .setComment(rs.getString("comment"))
            .setDescription(rs.getString("description"))
            .setProductSpecTitle(titleLoad ? rs.getString("spec.title") : "")
        ;
    }

    @Override
    protected Product getFromRS(ResultSet rs)
        throws SQLException
    {
        return getFromRS(rs, false);
    }

    @Override
    protected void updateImpl(Product product)
        throws SQLException
    {
        // An id of zero or below marks a new product. After the insert its id is replaced with the
        // generated key, so a second call with the same object takes the UPDATE branch.
        if (product.getId() <= 0)
        {
            // New products with no activation time are stamped with the current moment. This
            // changes the caller's object as well as the stored row.
            if (product.getActivationTime() == null)
                product.setActivationTime(new Date());

            final String query = "INSERT INTO " + tableName + " "
                + "(contractId, accountId, productSpecId, activationModeId, timeFrom, timeTo, "
                + "activationTime, activationPrice, "
                + " deactivationTime, userId, deviceProductId, deviceState, comment, description) "
                + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            try (PreparedStatement ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS))
            {
                ps.setInt(1, product.getContractId());
                ps.setInt(2, product.getAccountId());
                ps.setInt(3, product.getProductSpecId());
                ps.setInt(4, product.getActivationModeId());
                ps.setTimestamp(5, TimeUtils.convertDateToTimestampSeconds(product.getTimeFrom()));
                ps.setTimestamp(6, TimeUtils.convertDateToTimestampSeconds(product.getTimeTo()));
                ps.setTimestamp(7, TimeUtils.convertDateToTimestampSeconds(product.getActivationTime()));
                ps.setBigDecimal(8, product.getActivationPrice());
                ps.setTimestamp(9, TimeUtils.convertDateToTimestampSeconds(product.getDeactivationTime()));
                ps.setInt(10, product.getUserId());
                ps.setString(11, product.getDeviceProductId());
                ps.setShort(12, product.getDeviceState());
                ps.setString(13, Utils.maskNull(product.getComment()));
                ps.setString(14, Utils.maskNull(product.getDescription()));
                ps.executeUpdate();

                product.setId(ServerUtils.lastInsertId(ps));
            }
        }
        else
        {
            // Only the editable columns are rewritten. contractId, accountId, productSpecId,
            // activationTime and the device fields keep their stored values, so a changed spec or
            // contract on the object is ignored here.
            final String query = "UPDATE " + tableName + " SET activationModeId=?, timeFrom=?, timeTo=?, deactivationTime=?, userId=?,"
                + " comment=?, description=?, activationPrice=? WHERE id=?";
            try (PreparedStatement ps = con.prepareStatement(query))
            {
                ps.setInt(1, product.getActivationModeId());
                ps.setTimestamp(2, TimeUtils.convertDateToTimestampSeconds(product.getTimeFrom()));
                ps.setTimestamp(3, TimeUtils.convertDateToTimestampSeconds(product.getTimeTo()));
                ps.setTimestamp(4, TimeUtils.convertDateToTimestampSeconds(product.getDeactivationTime()));
                ps.setInt(5, product.getUserId());
                ps.setString(6, Utils.maskNull(product.getComment()));
                ps.setString(7, Utils.maskNull(product.getDescription()));
                ps.setBigDecimal(8, product.getActivationPrice());
                ps.setInt(9, product.getId());
                ps.executeUpdate();
            }
        }
    }

    /**
     * When the product carries a timeTo, that value becomes both timeTo and deactivationTime,
     * which cancels the subscription. When timeTo is null, the stored end is restored. In both
     * branches zero updated rows throws BGRuntimeException, and this also happens when no row has
     * the id.
     */
    public void deactivate(Product product, boolean customer)
        throws SQLException
    {
        if (product.getTimeTo() != null)
        {
            // For a customer the extra timeTo IS NULL guard lets only an open subscription be
            // cancelled, so a second cancel updates nothing and fails. Without the flag, an
            // existing end date is simply overwritten.
            final String query = "UPDATE " + tableName + " SET timeTo=?, deactivationTime=? WHERE id=?" +
                (customer ? " AND timeTo IS NULL" : "");
            try (PreparedStatement ps = con.prepareStatement(query))
            {
                ps.setTimestamp(1, TimeUtils.convertDateToTimestampSeconds(product.getTimeTo()));
                ps.setTimestamp(2, TimeUtils.convertDateToTimestampSeconds(product.getTimeTo()));
                ps.setInt(3, product.getId());
                if (ps.executeUpdate() == 0)
                    throw new BGRuntimeException("Подписка уже отменена.");
            }
        }
        else
        {
            // Restoring is allowed only for a row that has both timeTo and deactivationTime set.
            // The row then receives the product's timeTo and deactivationTime as given.
            final String query = "UPDATE " + tableName + " SET timeTo=?, deactivationTime=? WHERE id=?"
                + " AND (timeTo IS NOT NULL AND deactivationTime IS NOT NULL)";
            try (PreparedStatement ps = con.prepareStatement(query))
            {
                ps.setTimestamp(1, TimeUtils.convertDateToTimestampSeconds(product.getTimeTo()));
                ps.setTimestamp(2, TimeUtils.convertDateToTimestampSeconds(product.getDeactivationTime()));
                ps.setInt(3, product.getId());
                if (ps.executeUpdate() == 0)
                    throw new BGRuntimeException("Эту подписку нельзя восстановить!");
            }
        }
    }

    /**
     * Lists products valid at one moment: there are no start or end bounds, the overlap window is
     * [time, time], inactive rows are included and spec titles are loaded. Example: time = T keeps
     * rows whose timeFrom is null or <= T and whose timeTo is null or >= T.
     */
    public List<Product> list(int moduleId, int contractId, int accountId, boolean kernel, Date time)
        throws SQLException
    {
        return list(moduleId, contractId, accountId, kernel, null, null, time, time, true, true);
    }

    public List<Product> list(int moduleId, int contractId, int accountId, boolean kernel,
            Date timeFrom, Date timeTo, Date timeFromIntersect, Date timeToIntersect,
            boolean needNonActive, boolean titleLoad)
        throws SQLException
    {
        // contractId is required. Every query here is scoped to a single contract, so a value of
        // zero or below is rejected before any SQL runs.
        if (contractId <= 0)
            throw new BGRuntimeException("contractId <= 0");

        final List<Product> result = new ArrayList<>();
        // Each optional filter has the form (? OR condition): binding true to the flag switches
        // the condition off. Example: accountId 0 binds flag 2 as true, so all accounts match.
        // With moduleId -1 every module matches. With moduleId 3 and kernel true, specs of module
        // 3 and specs with moduleId 0 match.
        final String query = "SELECT product.*, spec.title FROM " + tableName + " AS product"
            + " LEFT JOIN inv_product_spec as spec ON product.productSpecId=spec.id "
            + " WHERE product.contractId=? AND (? OR product.accountId=?) AND"
            + " ((? OR spec.moduleId=?) OR (? AND spec.moduleId=0)) AND"
            + " (? OR product.timeFrom>=?) AND"
            + " (? OR product.timeTo<=?) AND"
            + " (? OR product.timeFrom IS NULL OR product.timeFrom<=?) AND"
            + " (? OR product.timeTo IS NULL OR product.timeTo>=?)"
            + (!needNonActive
                ? "\n AND (product.timeTo IS NULL OR product.timeFrom<product.timeTo)"
                : "")
            + "\n ORDER BY product.timeFrom";
        try (PreparedStatement ps = con.prepareStatement(query))
        {
            ps.setInt(1, contractId);
            ps.setBoolean(2, accountId <= 0);
            ps.setInt(3, accountId);
            ps.setBoolean(4, moduleId < 0);
            ps.setInt(5, moduleId);
            ps.setBoolean(6, kernel);

            ps.setBoolean(7, timeFrom == null);
            ps.setTimestamp(8, TimeUtils.convertDateToTimestamp(timeFrom));

            ps.setBoolean(9, timeTo == null);
            ps.setTimestamp(10, TimeUtils.convertDateToTimestamp(timeTo));

            // The overlap check is crossed on purpose: timeFrom is compared with the window end
            // and timeTo with the window start. A product therefore overlaps [timeFromIntersect,
            // timeToIntersect] when it starts no later than the end and ends no earlier than the
            // start.
            ps.setBoolean(11, timeToIntersect == null);
            ps.setTimestamp(12, TimeUtils.convertDateToTimestamp(timeToIntersect));

            ps.setBoolean(13, timeFromIntersect == null);
            ps.setTimestamp(14, TimeUtils.convertDateToTimestamp(timeFromIntersect));

            try (ResultSet rs = ps.executeQuery())
            {
                while (rs.next())
                    result.add(getFromRS(rs, titleLoad));
            }
        }

        return result;
    }

    /**
     * The contract is part of the key, so an id that belongs to another contract deletes nothing.
     * The return value is the count of deleted rows.
     */
    public int delete(int contractId, int id)
            throws SQLException
    {
        return delete("contractId=? AND id=?", contractId, id);
    }

    /**
     * A non-empty deviceProductId is stored together with the state. A null or empty one leaves
     * the stored id alone and updates only deviceState.
     */
    public void updateDeviceState(int contractId, int tvAccountId, int productId, String deviceProductId,
            short deviceState)
        throws SQLException
    {
        if (deviceProductId != null && deviceProductId.length() != 0)
        {
            // The WHERE clause skips the write when nothing changed. deviceProductId IS NULL is
            // listed on its own because != against NULL is never true in SQL.
            final String query = "UPDATE " + tableName + " SET deviceProductId=?, deviceState=?"
                + " WHERE contractId=? AND id=? AND (deviceState!=? OR deviceProductId IS NULL OR deviceProductId!=?)";
            try(PreparedStatement ps = con.prepareStatement(query))
            {
                int index = 1;
                ps.setString(index++, deviceProductId);
                ps.setShort(index++, deviceState);

                ps.setInt(index++, contractId);
                ps.setInt(index++, productId);

                ps.setShort(index++, deviceState);
                ps.setString(index++, deviceProductId);
                ps.executeUpdate();
            }
        }
        else
        {
            final String query = "UPDATE " + tableName + " SET deviceState=?"
                + " WHERE contractId=? AND id=? AND deviceState!=?";
            try(PreparedStatement ps = con.prepareStatement(query))
            {
                int index = 1;
                ps.setShort(index++, deviceState);

                ps.setInt(index++, contractId);
                ps.setInt(index++, productId);
                ps.setShort(index++, deviceState);
                ps.executeUpdate();
            }
        }
    }

    /**
     * Returns null when the contract has no product with this id. The spec title is left empty
     * because this query has no join.
     */
    public Product get(int contractId, int id)
        throws SQLException
    {
        Product result = null;
        final String query = "SELECT * FROM " + tableName + " WHERE contractId=? AND id=?";
        try(PreparedStatement ps = con.prepareStatement(query))
        {
            ps.setInt(1, contractId);
            ps.setInt(2, id);
            try(ResultSet rs = ps.executeQuery())
            {
                if (rs.next())
                    result = getFromRS(rs);
            }
        }
        return result;
    }

    /**
     * Reads the row before deleting it so the caller gets the removed product. It returns null if
     * the row did not exist, in which case the delete removes nothing.
     */
    public Product getAndDelete(int contractId, int id)
        throws SQLException
    {
        Product old = get(contractId, id);
        delete(contractId, id);
        return old;
    }

    /**
     * Any product row that refers to the spec blocks its deletion, whether the product has ended
     * or not.
     */
    public void checkProductSpecDelete(int productSpecId)
        throws SQLException
    {
        final String query = "SELECT * FROM " + tableName + " WHERE productSpecId=? LIMIT 1";
        try (PreparedStatement ps = con.prepareStatement(query))
        {
            ps.setInt(1, productSpecId);
            try(ResultSet rs = ps.executeQuery())
            {
                if (rs.next())
                    throw new BGRuntimeException("Нельзя удалить продукт, т.к. он был активирован на договоре.",
                        "productSpec.cantDelete.activeProducts");
            }
        }
    }

    /**
     * Only rows with no end, or with an end not before the database's current time, block deleting
     * the activation mode. Rows that have already ended do not.
     */
    public void checkProductSpecActivationModeDelete(int activationModeId)
        throws SQLException
    {
        final String query = "SELECT * FROM " + tableName + " WHERE activationModeId=? AND (timeTo IS NULL OR timeTo>=NOW()) LIMIT 1";
        try (PreparedStatement ps = con.prepareStatement(query))
        {
            ps.setInt(1, activationModeId);
            try(ResultSet rs = ps.executeQuery())
            {
                if (rs.next())
                    throw new BGRuntimeException("Нельзя удалить режим активации ["+activationModeId+"], т.к. он используется в договоре.",
                        "productSpec.cantDelete.activeProducts");
            }
        }
    }

    /**
     * Finds products whose timeTo lies strictly between now minus daysBack and now, for example
     * between the 7th and the 10th for now = 10th and daysBack = 3. The leading "true" lets the
     * optional spec filter be appended with AND, and a null or empty spec list means all specs.
     */
    public List<Product> listEnd(List<Integer> productSpecIds, LocalDate now, int daysBack) throws SQLException
    {
        return list("true" + (productSpecIds != null && !productSpecIds.isEmpty() ? " AND productSpecId IN ( " + Utils.toString(productSpecIds) + " )" : "") +
                " AND timeTo<? AND timeTo>?", null,
                new Object[] {TimeUtils.convertLocalDateToSqlDate(now),
                        TimeUtils.convertLocalDateToSqlDate(now.minusDays(daysBack))} );
    }
}
