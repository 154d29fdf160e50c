/*
 * Maps rows of a module's device type table to InetDeviceType beans and writes them back, on top
 * of a directory DAO base that owns the statements and the id handling.
 */
package ru.seltevo.bgbilling.modules.inet.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import ru.seltevo.bgbilling.common.dao.AbstractDirectoryIdDao;
import ru.seltevo.bgbilling.modules.inet.common.bean.InetDeviceType;
import ru.seltevo.oss.systems.inventory.resource.server.bean.DeviceTypeDao;

/**
 * Типы устройств модуля Inet (таблица inv_device_type_&lt;код модуля&gt;).
 */
public class InetDeviceTypeDao
	extends AbstractDirectoryIdDao<InetDeviceType>
	implements DeviceTypeDao<InetDeviceType>
{
	public InetDeviceTypeDao( Connection con, int moduleId )
	{
		// Each instance is bound to one module id, so one module's device types never mix with
		// another's.
		super( con, "inv_device_type", moduleId );
	}

	@Override
	protected InetDeviceType getFromRS( ResultSet rs )
		throws SQLException
	{
		InetDeviceType type = new InetDeviceType();
		type.setId( rs.getInt( "id" ) );
		type.setTitle( rs.getString( "title" ) );
		// From comment onward the setters return the bean and are chained, while id and title are
		// set separately.
		type.setComment( rs.getString( "comment" ) )
			.setConfig( rs.getString( "config" ) )
			.setSaHandlerClass( rs.getString( "saHandlerClass" ) )
			.setProtocolHandlerClass( rs.getString( "protocolHandlerClass" ) )
			.setDeviceManagerClass( rs.getString( "deviceManagerClass" ) )
			.setDeviceEntitySpecId( rs.getInt( "deviceEntitySpecId" ) )
			.setSource( rs.getBoolean( "source" ) );
		return type;
	}

	@Override
	protected void updateImpl( InetDeviceType type )
		throws SQLException
	{
		// The order of this list must match parameter indexes 1 to 8 below; moving a name without
		// moving its setter writes values into the wrong columns.
		List<String> fields = List.of( "title", "comment", "config", "saHandlerClass", "protocolHandlerClass", "deviceManagerClass", "deviceEntitySpecId", "source" );
		try( PreparedStatement ps = prepareStatement( type, fields ) )
		{
			ps.setString( 1, type.getTitle() );
			ps.setString( 2, type.getComment() );
			ps.setString( 3, type.getConfig() );
			ps.setString( 4, type.getSaHandlerClass() );
			ps.setString( 5, type.getProtocolHandlerClass() );
			ps.setString( 6, type.getDeviceManagerClass() );
			ps.setInt( 7, type.getDeviceEntitySpecId() );
			ps.setBoolean( 8, type.isSource() );
			// 9 is the first parameter index after the eight field values, and the base class
			// binds whatever comes from there on.
			executeUpdate( type, 9, ps );
		}
	}
}
