/*
 * Reads and writes VLAN subscription rows of the inv_vlan_resource_subscription table on top of
 * AbstractDao, which supplies the connection, the table name and the generic list and delete
 * helpers used here. getFromRS turns a row into a VlanResourceSubscription, and updateImpl saves
 * one, choosing insert or update by its id. The three query methods select rows of one VLAN
 * resource whose date range overlaps the requested period, with null dates treated as open ends.
 * The delete methods remove rows by subscriber.
 */
package ru.seltevo.oss.systems.inventory.resource.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.seltevo.bgbilling.common.dao.AbstractDao;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Result;
import ru.seltevo.oss.systems.inventory.resource.common.bean.VlanResourceSubscription;

/**
 * dao подписок на vlan из ресурса vlan'ов
 */
public class VlanResourceSubscriptionDao
        extends AbstractDao<VlanResourceSubscription> {

    public VlanResourceSubscriptionDao(Connection con, int moduleId) {
        super(con, "inv_vlan_resource_subscription", moduleId);
    }

    @Override
    protected VlanResourceSubscription getFromRS(ResultSet rs) throws SQLException {
        // Each column maps to one setter; the column names must match the ones updateImpl writes.
        return new VlanResourceSubscription()
                .setId(rs.getInt("id"))
                .setVlanResourseId(rs.getInt("vlanResId"))
                .setVlan(rs.getInt("vlan"))
                .setDateFrom(rs.getDate("dateFrom"))
                .setDateTo(rs.getDate("dateTo"))
                .setSubscriberType(rs.getShort("subscriberType"))
                .setSubscriberId(rs.getInt("subscriberId"))
                .setSubscriberTitle(rs.getString("subscriberTitle"))
                ;
    }

    @Override
    protected void updateImpl(VlanResourceSubscription vlanResourceSubscription) throws SQLException {
        // An id above zero means an existing row to update; zero or a negative id, as on a fresh
        // object, means insert.
        boolean update = vlanResourceSubscription.getId() > 0;
        String query = update
                ? "UPDATE " + tableName + " SET vlanResId=?, vlan=?, dateFrom=?, dateTo=?, subscriberType=?, subscriberId=?, subscriberTitle=? WHERE id=?"
                : "INSERT INTO " + tableName + " (vlanResId, vlan, dateFrom, dateTo, subscriberType, subscriberId, subscriberTitle) VALUES (?,?,?,?,?,?,?)";
        // Only the insert asks the driver for generated keys, because the new id is read back
        // after execution.
        try (PreparedStatement ps = update
                ? con.prepareStatement(query)
                : con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS)
        ) {
            ps.setInt(1, vlanResourceSubscription.getVlanResourseId());
            ps.setInt(2, vlanResourceSubscription.getVlan());
            ps.setDate(3, TimeUtils.convertDateToSqlDate(vlanResourceSubscription.getDateFrom()));
            ps.setDate(4, TimeUtils.convertDateToSqlDate(vlanResourceSubscription.getDateTo()));
            ps.setShort(5, vlanResourceSubscription.getSubscriberType());
            ps.setInt(6, vlanResourceSubscription.getSubscriberId());
            ps.setString(7, vlanResourceSubscription.getSubscriberTitle());
            // The id goes last because the WHERE placeholder of the UPDATE follows the seven
            // column values; the INSERT has only seven placeholders.
            if (update) {
                ps.setInt(8, vlanResourceSubscription.getId());
            }
            ps.executeUpdate();
            // After an insert the object carries its database id, so a later call with the same
            // object updates the row instead of inserting again.
            if (!update) vlanResourceSubscription.setId(ServerUtils.lastInsertId(ps));
        }
    }

    public Set<Integer> subscribedVlans(int vlanResourceId, Date dateFrom, Date dateTo) throws SQLException {
        Set<Integer> result = new HashSet<>(128);
        // Overlap test: a row matches if it starts no later than the requested end and ends no
        // earlier than the requested start, and a null on either side leaves that bound open. For
        // a request from day 10 to day 20, a row from day 15 with a null end matches, while a row
        // from day 21 to day 30 fails dateFrom<=20 and is skipped.
        String query = "SELECT vlan FROM " + tableName
                + " WHERE vlanResId=? AND (dateFrom IS NULL OR ? IS NULL OR dateFrom<=?) AND (dateTo IS NULL OR ? IS NULL OR dateTo>=?)";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            int idx = 1;
            ps.setInt(idx++, vlanResourceId);
            // Placeholders two and three take dateTo, and four and five take dateFrom, in the
            // order the WHERE clause uses them; swapping them would turn the overlap test around.
            ps.setDate(idx++, TimeUtils.convertDateToSqlDate(dateTo));
            ps.setDate(idx++, TimeUtils.convertDateToSqlDate(dateTo));
            ps.setDate(idx++, TimeUtils.convertDateToSqlDate(dateFrom));
            ps.setDate(idx++, TimeUtils.convertDateToSqlDate(dateFrom));
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // A VLAN held by several overlapping rows appears only once, since the result
                    // is a set.
                    result.add(rs.getInt(1));
                }
            }
            return result;
        }
    }

    public List<VlanResourceSubscription> list(int vlanResourceId, Date dateFrom, Date dateTo) throws SQLException {
        // Same filter and parameter order as subscribedVlans, but returns whole subscription
        // objects instead of VLAN numbers.
        return list("vlanResId=? AND (dateFrom IS NULL OR ? IS NULL OR dateFrom<=?) AND (dateTo IS NULL OR ? IS NULL OR dateTo>=?)",
                "id", vlanResourceId, dateTo, dateTo, dateFrom, dateFrom);
    }

    public Result<VlanResourceSubscription> list(int vlanResourceId, Date dateFrom, Date dateTo, Page page) throws SQLException {
        // Paged form of the list above, returning the rows for the given Page wrapped in a Result.
        return list(page, "vlanResId=? AND (dateFrom IS NULL OR ? IS NULL OR dateFrom<=?) AND (dateTo IS NULL OR ? IS NULL OR dateTo>=?)",
                "id", vlanResourceId, dateTo, dateTo, dateFrom, dateFrom);
    }

    /**
     * @deprecated удаляет только подписки с subscriberType = 1, используйте вызов с явным указанием subscriberType
     */
    @Deprecated
    public int deleteBySubscriberId(int subscriberId) throws SQLException {
        return delete("subscriberId=? AND subscriberType=1", subscriberId);
    }

    public int deleteBySubscriberId(short subscriberType, int subscriberId) throws SQLException {
        // The arguments follow the placeholder order, with subscriber id first and type second.
        return delete("subscriberId=? AND subscriberType=?", subscriberId, subscriberType);
    }
}
