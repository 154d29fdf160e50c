/*
 * Saves and lists configurations of device types, each tied to a device type id. Saving stamps the
 * current time as the modify time, updates by id when the id is positive and otherwise inserts a
 * new row for the config's device type, taking back the generated id. Listing returns one type's
 * configs in id order.
 */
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
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceTypeConfig;

/**
 * {@link DeviceTypeConfig} access object
 */
public class DeviceTypeConfigDao
    extends AbstractDao<DeviceTypeConfig>
{

    public DeviceTypeConfigDao( Connection con, int moduleID )
    {
        super( con, "inv_device_type_config", moduleID );
    }

    @Override
    protected DeviceTypeConfig getFromRS( ResultSet rs )
        throws SQLException
    {
        return new DeviceTypeConfig()
            .setDeviceTypeId( rs.getInt( "deviceTypeId" ) )
            .setTitle( rs.getString( "title" ) )
            .setConfig( rs.getString( "config" ) )
            .setModifyTime( rs.getTimestamp( "modifyTime" ) )
            .setUserId( rs.getInt( "userId" ) )
            .setId( rs.getInt( "id" ) );
    }

    @Override
    protected void updateImpl( DeviceTypeConfig config )
        throws SQLException
    {
        // The time is set on the passed object before the query is built, so the caller sees the
        // same modify time that was saved.
        config.setModifyTime( new Date() );
        boolean update = config.getId() > 0;

        String query = ( update ? "UPDATE " : "INSERT INTO " ) + tableName
        + ( update ? " SET title=?, config=?, modifyTime=?, userId=? WHERE id=?"
        : " (title, config, modifyTime, userId, deviceTypeId) VALUES (?,?,?,?,?)" );

        try( PreparedStatement ps = con.prepareStatement( query, Statement.RETURN_GENERATED_KEYS ) )
        {
            ps.setString( 1, config.getTitle() );
            ps.setString( 2, config.getConfig() );
            ps.setTimestamp( 3, TimeUtils.convertDateToTimestamp( config.getModifyTime() ) );
            ps.setInt( 4, config.getUserId() );
            // Parameter 5 is the row id when updating and the device type id when inserting, so an
            // update never moves a config to another device type.
            ps.setInt( 5, update ? config.getId() : config.getDeviceTypeId() );

            ps.executeUpdate();
            // Only inserts read back the generated key; after this the object has a positive id
            // and the next save becomes an update.
            if( !update )
                config.setId( ServerUtils.lastInsertId( ps ) );
        }
    }

    public List<DeviceTypeConfig> list( int deviceTypeId )
        throws SQLException
    {
        return list( "deviceTypeId=?", "id", deviceTypeId );
    }

}
