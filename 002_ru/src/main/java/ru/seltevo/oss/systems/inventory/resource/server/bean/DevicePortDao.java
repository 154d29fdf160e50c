/*
 * Reads and writes the ports of devices, each row keyed by device id and port number, with title,
 * status, IP category and comment. Loading can skip title and comment and can also attach each
 * port's interface index periods through a DeviceInterfaceIndexDao sharing the same connection,
 * which costs one extra query per port. Saving replaces the port row with a delete followed by an
 * insert, then replaces its index periods. One listing variant joins the port's current
 * subscription, the service and the contract so the subscriber title carries the contract status.
 */
package ru.seltevo.oss.systems.inventory.resource.server.bean;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.common.dao.AbstractDao;
import ru.seltevo.bgbilling.kernel.contract.status.server.StatusCache;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.util.StringCache;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceInterface;

/**
 * {@link DeviceInterface} access object
 */
public class DevicePortDao
    extends AbstractDao<DeviceInterface>
{
    /**
     * Static, so one StringCache is shared by every instance of this DAO; port titles read from
     * rows go through its intern method.
     */
    private static final StringCache TITLE_CACHE = new StringCache( 512 );

    private DeviceInterfaceIndexDao interfaceIndexDao;

    public DevicePortDao( Connection con, int moduleID )
    {
        super( con, "inv_device_port", moduleID );
        // Created on the same connection and module so index reads and writes run alongside the
        // port's own statements.
        interfaceIndexDao = new DeviceInterfaceIndexDao( con, moduleID );
    }

    @Override
    protected DeviceInterface getFromRS( final ResultSet rs ) throws SQLException
    {
        return getFromRS( rs, true, true );
    }

    /**
     * Title and comment may only be read when the query selected them: list with title false
     * selects just deviceId, port, status and ipCategoryId. With indexList true each call runs a
     * separate index query for the row's device and port.
     */
    protected DeviceInterface getFromRS(final ResultSet rs, final boolean title, final boolean indexList ) throws SQLException
    {
        DeviceInterface result = new DeviceInterface();
        result.setDeviceId( rs.getInt( "deviceId" ) );
        result.setPort( rs.getInt( "port" ) );
        result.setStatus( rs.getInt( "status" ) );
        result.setIpCategoryId( rs.getInt( "ipCategoryId" ) );

        if( title )
        {
            result.setTitle( TITLE_CACHE.intern( rs.getString( "title" ) ) );
            result.setComment( rs.getString( "comment" ) );
        }

        if( indexList )
            result.setIndexList( interfaceIndexDao.list( result.getDeviceId(), result.getPort(), null ) );

        return result;
    }

    public void updateDevicePortComment( int deviceId, int port, String comment )
        throws SQLException
    {
        String query = "UPDATE " + tableName + " SET comment=? WHERE deviceId=? AND port=?";
        try( PreparedStatement psUpdate = con.prepareStatement( query ) )
        {
            psUpdate.setString( 1, comment );
            psUpdate.setInt( 2, deviceId );
            psUpdate.setInt( 3, port );
            psUpdate.executeUpdate();
        }
    }

    @Override
    protected void updateImpl(final DeviceInterface deviceInterface ) throws SQLException
    {
        try( PreparedStatement psDelete = con.prepareStatement(
                 "DELETE FROM " + tableName + " WHERE deviceId=? AND port=?" );
             PreparedStatement psInsert = con.prepareStatement(
                 "INSERT INTO " + tableName + " SET deviceId=?, port=?, title=?, status=?, ipCategoryId=?, comment=?",
                 Statement.RETURN_GENERATED_KEYS ) )
        {
            // A blank title is replaced by the port number, so port 12 is saved with title "12"
            // and also keeps it in the passed object.
            if( Utils.isBlankString( deviceInterface.getTitle() ) )
                deviceInterface.setTitle( String.valueOf( deviceInterface.getPort() ) );

            // Deleting any existing row for this device and port first makes the insert below act
            // as a replace, whether or not the port existed before.
            psDelete.setInt( 1, deviceInterface.getDeviceId() );
            psDelete.setInt( 2, deviceInterface.getPort() );
            psDelete.executeUpdate();

            psInsert.setInt( 1, deviceInterface.getDeviceId() );
            psInsert.setInt( 2, deviceInterface.getPort() );
            psInsert.setString( 3, deviceInterface.getTitle() );
            psInsert.setInt( 4, deviceInterface.getStatus() );
            psInsert.setInt( 5, deviceInterface.getIpCategoryId() );
            psInsert.setString( 6, Utils.maskNull( deviceInterface.getComment() ) );
            psInsert.executeUpdate();

            // The index periods are replaced after the port row is written; a null index list
            // removes all of the port's periods.
            interfaceIndexDao.update( deviceInterface.getDeviceId(), deviceInterface.getPort(),
                deviceInterface.getIndexList() );
        }
    }

    /**
     * Возвращает порты для устройства
     *
     * @param deviceId        ид устройства
     * @param status          фильтр по состоянию, если отрицательное то без фильтра
     */
    public List<DeviceInterface> list(final int deviceId, final int status, final boolean title,
        final boolean indexList, String interfaceTitle)
            throws SQLException
    {
        final List<DeviceInterface> result = new ArrayList<>();
        // Each "(? OR ...)" pair lets one statement serve both cases: a negative status makes the
        // first parameter true and switches off the status filter, and a null interfaceTitle
        // switches off the title filter.
        try( PreparedStatement ps = listImplPS( new ListParams()
                                                    .setWhat( title? "*": "deviceId, port, status, ipCategoryId" )
                                                    .setFilter( "deviceId=? AND (? OR status=?) AND (? OR title like ?)" )
                                                    .setOrderBy( "port" )
                                                    .setPage(new Page( 0, 0 )) ) )
        {
            int index = 1;
            ps.setInt( index++, deviceId );
            ps.setBoolean( index++, status < 0 );
            ps.setInt( index++, status );
            ps.setBoolean( index++, interfaceTitle == null );
            // A given title is matched as a substring through LIKE, so "ge0" matches "ge0/1" and
            // "xge0".
            ps.setString( index++, "%" + interfaceTitle + "%" );
            try( ResultSet rs = ps.executeQuery() )
            {
                while( rs.next() )
                {
                    final DeviceInterface iface = getFromRS( rs, title, indexList);
                    result.add( iface );
                }
            }

            return result;
        }
    }

    public List<DeviceInterface> list(final int deviceId, final int status, final boolean title,
        final boolean indexList, final boolean subscription)
            throws SQLException
    {
        // Without subscription data the plain listing runs, with no title filter.
        if( !subscription)
            return list(deviceId, status, title, indexList, null );

        final List<DeviceInterface> result = new ArrayList<>();
        // Port columns are qualified with the table name because the joined subscription table
        // also has deviceId and port columns.
        try( PreparedStatement ps = listImplPS( new ListParams()
                                                    .setWhat( (title? tableName + ".*, s.subscriberId, s.subscriberTitle, c.status as contractStatus"
                                                                    : tableName + ".deviceId, " + tableName + ".port, " + tableName + ".status, " + tableName + ".ipCategoryId, s.subscriberId, s.subscriberTitle, c.status as contractStatus"))
                                                    .setJoin( "LEFT JOIN inv_device_port_subscription_" + moduleId + " as s "
                                                                  + "ON s.deviceId=" + tableName + ".deviceId AND s.port=" + tableName + ".port "
                                                                  + "AND (s.dateFrom IS NULL OR s.dateFrom<=?) AND (s.dateTo IS NULL OR s.dateTo>=?) "
                                                              + "LEFT JOIN inet_serv_" + moduleId + " as ise ON ise.id = s.subscriberId "
                                                              + "LEFT JOIN contract as c ON c.id = ise.contractId")
                                                    .setFilter( tableName + ".deviceId=? AND (? OR " + tableName + ".status=?)" )
                                                    .setOrderBy( "port" )) )
        {
            // Only subscriptions valid today are joined; the two date placeholders belong to the
            // join, so they are bound as parameters 1 and 2, ahead of the filter's.
            Date now = TimeUtils.convertDateToSqlDate( new java.util.Date());
            ps.setDate( 1, now );
            ps.setDate( 2, now );
            ps.setInt( 3, deviceId );
            ps.setBoolean( 4, status < 0 );
            ps.setInt( 5, status );
            try( ResultSet rs = ps.executeQuery() )
            {
                while( rs.next() )
                {
                    final DeviceInterface iface = getFromRS( rs, title, indexList );
                    // wasNull refers to contractStatus, so a status title is added only when a
                    // contract row was joined.
                    int contractStatus = rs.getInt( "contractStatus" );

                    String statusTitle = "";
                    String subscriberTitle = null;
                    if( !rs.wasNull() )
                        statusTitle = " (" + StatusCache.getInstance().getStatusTitle( contractStatus ) + ")";
                    iface.setSubscriberId( rs.getInt( "subscriberId" ) );
                    subscriberTitle = rs.getString( "subscriberTitle" );
                    // The subscriber title is set only when a subscription row was joined, with
                    // the status appended, for example "Ivanov" plus contract status "Active"
                    // gives "Ivanov (Active)".
                    if( subscriberTitle != null )
                        iface.setSubscriberTitle( rs.getString( "subscriberTitle" ) + statusTitle );
                    result.add( iface );
                }
            }

            return result;
        }
    }

    /**
     * Removes the port row by its device and port key; its index rows are not touched here.
     */
    public void delete( int deviceId, int port )
        throws SQLException
    {
        delete( "deviceId=? AND port=?", deviceId, port );
    }

    public DeviceInterface get( int deviceId, int port )
        throws SQLException
    {
        return get( "deviceId=? AND port=?", deviceId, port );
    }
}
