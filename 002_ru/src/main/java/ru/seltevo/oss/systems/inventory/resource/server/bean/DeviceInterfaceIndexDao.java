/*
 * Stores, per device and controlled port, a set of interface indexes (ifIndex values), each valid
 * for a time period whose null bounds mean open-ended. The public update replaces a port's whole
 * set: it checks the periods pairwise, updates rows that still exist by id, inserts the others,
 * then deletes every row for that device and port that was not just saved. The list method reads
 * rows back filtered by device, optionally by port and by a moment in time. getIfaceIndexMap turns
 * one device's rows into per-port lists of millisecond ranges for lookups that avoid Date objects.
 */
package ru.seltevo.oss.systems.inventory.resource.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGRuntimeException;
import ru.seltevo.bgbilling.common.dao.AbstractDaoConstant;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.RangeUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceInterfaceIndex;

/**
 * Получение/изменение информации по соответствию индекса
 * интерфейса устройства из {@link DeviceInterface#getPort()} и значения.
 *
 */
public class DeviceInterfaceIndexDao
    extends AbstractDaoConstant
{
    public DeviceInterfaceIndexDao( Connection con, int moduleID )
    {
        super( con, "inv_device_interface_index", moduleID );
    }

    /**
     * The interfaceId column is mapped to the port property, so callers match index rows to a port
     * by DeviceInterface port number.
     */
    protected DeviceInterfaceIndex getFromRS( ResultSet rs )
        throws SQLException
    {
        DeviceInterfaceIndex result = new DeviceInterfaceIndex()
            .setId( rs.getInt( "id" ) )
            .setDeviceId( rs.getInt( "deviceId" ) )
            .setPort( rs.getInt( "interfaceId" ) )
            .setTimeFrom( TimeUtils.convertTimestampToDate( rs.getTimestamp( "timeFrom" ) ) )
            .setTimeTo( TimeUtils.convertTimestampToDate( rs.getTimestamp( "timeTo" ) ) )
            .setIndex( rs.getInt( "ifIndex" ) );
        return result;
    }

    /**
     * Установка соответствия индексов интерфейса.
     * Имеющиеся значения обновляются.
     * Отсутствующие удаляются.
     *
     * @param deviceId           ид устройства
     * @param interfaceId        ид контролируемого порта в объекте
     * @param interfaceIndexList список индексов для установки
     */
    public void update( int deviceId, int interfaceId, List<DeviceInterfaceIndex> interfaceIndexList )
        throws SQLException
    {
        // Both statements are prepared once and reused for every entry in the list by the private
        // update.
        String query = "INSERT INTO " + tableName + " (deviceId, interfaceId, timeFrom, timeTo, ifIndex)"
            + " VALUES (?, ?, ?, ?, ?)";
        try( PreparedStatement insertPS = con.prepareStatement( query, Statement.RETURN_GENERATED_KEYS );
             PreparedStatement updatePS = con.prepareStatement(
                 "UPDATE " + tableName + " SET timeFrom=?, timeTo=?, ifIndex=? WHERE id=?" ) )
        {
            // Для проверки удаляемых значений
            Set<Integer> ids = new HashSet<>();
            // A null list skips saving but still reaches the delete below, so passing null or an
            // empty list clears all indexes of this device and port.
            if( interfaceIndexList != null )
            {
                // Every ordered pair of distinct entries is compared, by reference rather than by
                // id, so the whole list is rejected with BGRuntimeException before any row is
                // written if any two periods intersect according to RangeUtils.intersects.
                for( DeviceInterfaceIndex index : interfaceIndexList )
                {
                    for( DeviceInterfaceIndex index2 : interfaceIndexList )
                    {
                        if( index != index2
                            && RangeUtils.intersects(
                            index.getTimeFrom(), index.getTimeTo(),
                            index2.getTimeFrom(), index2.getTimeTo() ) )
                        {
                            throw new BGRuntimeException( "Периоды индексов не должны пересекаться!" );
                        }
                    }
                }

                for( DeviceInterfaceIndex index : interfaceIndexList )
                {
                    update( deviceId, interfaceId, index, insertPS, updatePS );
                    // The private update sets the id of each entry to its saved row, whether
                    // updated or newly inserted, so ids ends up holding exactly the rows that must
                    // survive.
                    ids.add( index.getId() );
                }
            }

            // Удаление остальных значений
            ids.add( -1 );
            // Adding -1 keeps the NOT IN list from being empty: with no entries the statement
            // becomes "id NOT IN (-1)", which removes every row of this device and port.
            String deleteQuery = "DELETE FROM " + tableName + " WHERE deviceId=? AND interfaceId=? AND id NOT IN "
                + '(' + Utils.toString( ids ) + ')';
            try( PreparedStatement deletePS = con.prepareStatement( deleteQuery ) )
            {
                deletePS.setInt( 1, deviceId );
                deletePS.setInt( 2, interfaceId );
                deletePS.executeUpdate();
            }
        }
    }

    /**
     * Добавление/обновление соответствия индексов интерфейса.
     *
     * @param deviceId            ид устройства
     * @param interfaceId         ид контролируемого порта в объекте
     * @param index               добавляемый/обновляемый индекс
     * @param insertQueryPrepared PreparedStatement для добавления значения
     * @param updateQueryPrepared PreparedStatement для обновления значения
     */
    private void update( int deviceId, int interfaceId, DeviceInterfaceIndex index,
                         PreparedStatement insertQueryPrepared, PreparedStatement updateQueryPrepared )
        throws SQLException
    {
        // A positive id means the entry claims an existing row; the UPDATE matches by id alone and
        // does not change deviceId or interfaceId.
        if( index.getId() > 0 )
        {
            updateQueryPrepared.setTimestamp( 1, TimeUtils.convertDateToTimestamp( index.getTimeFrom() ) );
            updateQueryPrepared.setTimestamp( 2, TimeUtils.convertDateToTimestamp( index.getTimeTo() ) );
            updateQueryPrepared.setInt( 3, index.getIndex() );
            updateQueryPrepared.setInt( 4, index.getId() );
            // Zero affected rows means no row has that id, so the id is reset to -1 and the insert
            // branch below runs for the same entry.
            if( updateQueryPrepared.executeUpdate() == 0 )
                // не нашлось такай - перейдет к insertQueryPrepared
                index.setId( -1 );
        }

        // Reached for new entries (id zero or negative) and for entries whose update matched
        // nothing; the generated key is written back into the entry.
        if( index.getId() <= 0 )
        {
            insertQueryPrepared.setInt( 1, deviceId );
            insertQueryPrepared.setInt( 2, interfaceId );
            insertQueryPrepared.setTimestamp( 3, TimeUtils.convertDateToTimestamp( index.getTimeFrom() ) );
            insertQueryPrepared.setTimestamp( 4, TimeUtils.convertDateToTimestamp( index.getTimeTo() ) );
            insertQueryPrepared.setInt( 5, index.getIndex() );
            insertQueryPrepared.executeUpdate();
            index.setId( ServerUtils.lastInsertId( insertQueryPrepared ) );
        }
    }

    /**
     * Получение соответствий индексов интерфейса из 'ifIndex'
     * и интерфейса из {@link DeviceInterface#port}.
     *
     * @param deviceId    требуемое устройство
     * @param interfaceId если задано - то только для этого интерфейса, иначе для всех
     * @param time        если задано - то только для этого времени, иначе для любого
     */
    public List<DeviceInterfaceIndex> list( int deviceId, Integer interfaceId, Date time )
        throws SQLException
    {
        List<DeviceInterfaceIndex> result = new ArrayList<>();
        // The "(? OR interfaceId=?)" form keeps one statement for both cases: with interfaceId
        // null the first parameter is true and the port condition is ignored, and 0 is only a
        // placeholder value. Rows are returned in id order.
        final String query = "SELECT * FROM " + tableName + " WHERE deviceId=? AND (? OR interfaceId=?)"
            + ( time != null ? " AND (timeFrom IS NULL OR timeFrom<=?) AND (timeTo IS NULL OR ?<=timeTo)" : "" )
            + " ORDER BY id";
        try( PreparedStatement ps = con.prepareStatement( query ) )
        {
            ps.setInt( 1, deviceId );
            ps.setBoolean( 2, interfaceId == null );
            ps.setInt( 3, interfaceId != null ? interfaceId : 0 );

            // Both bounds are inclusive and a null bound is open: at time 10:00 a row from 09:00
            // with timeTo null matches, and so does a row ending exactly at 10:00.
            if( time != null )
            {
                Timestamp timestamp = TimeUtils.convertDateToTimestamp( time );
                ps.setTimestamp( 4, timestamp );
                ps.setTimestamp( 5, timestamp );
            }
            try( ResultSet rs = ps.executeQuery() )
            {
                while( rs.next() )
                    result.add( getFromRS( rs ) );
            }
        }
        return result;
    }

    /**
     * Holds one index with its period as epoch milliseconds, for comparisons without Date objects.
     */
    public static class DeviceInterfaceIndexItem
    {
        public final int index;
        /**
         * 0 = для всех time
         */
        public final long millisFrom;
        /**
         * 0 = для всех time
         */
        public final long millisTo;

        public DeviceInterfaceIndexItem( int index, long millisFrom, long millisTo )
        {
            this.index = index;
            this.millisFrom = millisFrom;
            this.millisTo = millisTo;
        }
    }

    /**
     * Кэширование данных об индеках устройства.
     */
    public static Map<Integer, List<DeviceInterfaceIndexItem>> getIfaceIndexMap(
        DeviceInterfaceIndexDao interfaceIndexDao,
        Map<Integer, Map<Integer, List<DeviceInterfaceIndexItem>>> deviceInterfaceIndexMap,
        int deviceId )
        throws SQLException
    {
        // A device already present in the given map is returned from it without querying; the
        // given map is only read here.
        Map<Integer, List<DeviceInterfaceIndexItem>> result = deviceInterfaceIndexMap.get( deviceId );
        if( result != null )
            return result;

        result = new HashMap<>();
        // Loads all ports and all periods of the device in one query; rows come in id order, so
        // each port's list keeps that order.
        List<DeviceInterfaceIndex> interfaceList = interfaceIndexDao.list( deviceId, null, null );
        for( DeviceInterfaceIndex iface : interfaceList )
        {
            List<DeviceInterfaceIndexItem> list = result.get( iface.getPort() );
            if( list == null )
                result.put( iface.getPort(), list = new ArrayList<>( 4 ) );

            // A null timeFrom or timeTo becomes 0, the value the field docs define as no bound.
            DeviceInterfaceIndexItem index = new DeviceInterfaceIndexItem( iface.getIndex(),
                iface.getTimeFrom() != null ? iface.getTimeFrom().getTime() : 0,
                iface.getTimeTo() != null ? iface.getTimeTo().getTime() : 0 );
            list.add( index );
        }

        return result;
    }
}
