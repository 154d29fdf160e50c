package ru.seltevo.oss.systems.inventory.resource.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.common.dao.AbstractDao;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Result;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DevicePortSubscription;

/**
 * {@link DevicePortSubscription} access object
 */
public class DevicePortSubscriptionDao
    extends AbstractDao<DevicePortSubscription>
{
    public DevicePortSubscriptionDao( Connection con, int moduleID )
    {
        super( con, "inv_device_port_subscription", moduleID );
    }

    @Override
    protected DevicePortSubscription getFromRS( ResultSet rs )
        throws SQLException
    {
        return new DevicePortSubscription()
            .setId( rs.getInt( "id" ) )
            .setDeviceId( rs.getInt( "deviceId" ) )
            .setPortId( rs.getInt( "port" ) )
            .setDateFrom( rs.getDate( "dateFrom" ) )
            .setDateTo( rs.getDate( "dateTo" ) )
            .setSubscriberId( rs.getInt( "subscriberId" ) )
            .setSubscriberTitle( rs.getString( "subscriberTitle" ) );
    }

    @Override
    protected void updateImpl( DevicePortSubscription subscription )
        throws SQLException
    {
        // A positive id selects an update by id. Otherwise a row is inserted and the generated id
        // is written back to the object.
        boolean update = subscription.getId() > 0;
        String query = update
            ? "UPDATE " + tableName + " SET deviceId=?, port=?, dateFrom=?, dateTo=?, subscriberId=?"
                + ", subscriberTitle=? WHERE id=?"
            : "INSERT INTO " + tableName + " (deviceId, port, dateFrom, dateTo, subscriberId, subscriberTitle)"
                + " VALUES (?,?,?,?,?,?)";
        try( PreparedStatement ps = con.prepareStatement( query, Statement.RETURN_GENERATED_KEYS ) )
        {
            ps.setInt( 1, subscription.getDeviceId() );
            ps.setInt( 2, subscription.getPortId() );
            ps.setDate( 3, TimeUtils.convertDateToSqlDate( subscription.getDateFrom() ) );
            ps.setDate( 4, TimeUtils.convertDateToSqlDate( subscription.getDateTo() ) );
            ps.setInt( 5, subscription.getSubscriberId() );
            ps.setString( 6, subscription.getSubscriberTitle() );

            if( update )
                ps.setInt( 7, subscription.getId() );
            ps.executeUpdate();
            if( !update )
                subscription.setId( ServerUtils.lastInsertId( ps ) );
        }
    }

    /**
     * @param deviceId ид устройства
     * @param port     ид порта, или -1 для любого порта
     * @param dateFrom если задано - то исключить завершивших подключение до этого
     * @param dateTo   если задано - то исключить начавщихся после этого
     */
    public List<DevicePortSubscription> list( int deviceId, int port, Date dateFrom, Date dateTo )
        throws SQLException
    {
        // Parameters are given in SQL order: the port twice, then dateTo for the dateFrom
        // condition and dateFrom for the dateTo condition. This keeps subscriptions that overlap
        // the period [dateFrom, dateTo], and a null bound disables its condition.
        return list(
            "deviceId=? AND (?=-1 OR port=?) AND (dateFrom IS NULL OR ? IS NULL OR dateFrom<=?)"
                + " AND (dateTo IS NULL OR ? IS NULL OR dateTo>=?)", "port", deviceId, port, port, dateTo, dateTo,
            dateFrom, dateFrom );
    }

    /**
     * @param deviceId ид устройства
     * @param port     ид порта, или -1 для любого порта
     * @param dateFrom если задано - то исключить завершивших подключение до этого
     * @param dateTo   если задано - то исключить начавщихся после этого
     * @param page     страница вывода
     */
    public Result<DevicePortSubscription> list( int deviceId, int port, Date dateFrom, Date dateTo, Page page )
        throws SQLException
    {
        // This applies the same overlap filter as the unpaged list, with paging added.
        return list( page,
            "deviceId=? AND (?=-1 OR port=?) AND (dateFrom IS NULL OR ? IS NULL OR dateFrom<=?)"
                + " AND (dateTo IS NULL OR ? IS NULL OR dateTo>=?)", "port", deviceId, port, port, dateTo, dateTo,
            dateFrom, dateFrom );
    }

    /**
     * Удаление по ид подписчика, используется при его удалении.
     *
     * @param subscriberId ид. подписчика
     * @return количество удаленных записей
     */
    public int deleteBySubscriberId( int subscriberId )
        throws SQLException
    {
        return delete( "subscriberId=?", subscriberId );
    }

    public DevicePortSubscription get( int deviceId, int port, Date now )
        throws SQLException
    {
        // This checks for a subscription active at the given moment, with null dates treated as
        // open. If several rows match, the result depends on get().
        return get( "deviceId=? AND port=? AND (dateFrom IS NULL OR dateFrom<=?) AND (dateTo IS NULL OR dateTo>=?)",
            deviceId, port, now, now );
    }
}
