/*
 * Implements DeviceDao on the module's inv_device table through AbstractIdDao, building each
 * device object with the factory the module passes in. Rows carry only id, title, parentId and
 * deviceTypeId. root builds a tree with TreeUtils from a list sorted by title, move re-parents
 * devices, and the list methods select devices by type.
 */
package ru.seltevo.oss.systems.inventory.resource.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import ru.seltevo.bgbilling.common.dao.AbstractIdDao;
import ru.seltevo.common.TreeUtils;
import ru.seltevo.oss.systems.inventory.resource.common.bean.Device;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceTreeFilter;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceType;

/**
 * Устройства модуля в таблице inv_device_&lt;код модуля&gt;; класс устройства задаёт модуль (factory).
 */
public class ModuleDeviceDao<D extends Device<D, T>, T extends DeviceType>
	extends AbstractIdDao<D>
	implements DeviceDao<D, T>
{
	/**
	 * Used for every row that is read and for the empty root object in root.
	 */
	private final Supplier<D> factory;

	public ModuleDeviceDao( Connection con, int moduleId, Supplier<D> factory )
	{
		super( con, "inv_device", moduleId );
		this.factory = factory;
	}

	@Override
	protected D getFromRS( ResultSet rs )
		throws SQLException
	{
		// Only the four columns below are filled; any other field of D keeps the value the factory
		// gave it.
		D device = factory.get();
		device.setId( rs.getInt( "id" ) );
		device.setTitle( rs.getString( "title" ) );
		device.setParentId( rs.getInt( "parentId" ) );
		device.setDeviceTypeId( rs.getInt( "deviceTypeId" ) );
		return device;
	}

	@Override
	protected void updateImpl( D device )
		throws SQLException
	{
		// Placeholders 1 to 3 follow the field list, and 4 is passed to executeUpdate as the next
		// index.
		try( PreparedStatement ps = prepareStatement( device, List.of( "parentId", "deviceTypeId", "title" ) ) )
		{
			ps.setInt( 1, device.getParentId() );
			ps.setInt( 2, device.getDeviceTypeId() );
			ps.setString( 3, device.getTitle() );
			executeUpdate( device, 4, ps );
		}
	}

	/**
	 * Из условий фильтра применяется отбор по типам устройств.
	 */
	@Override
	public D root( DeviceTreeFilter filter )
		throws SQLException
	{
		// A null filter, or a filter without type ids, leaves types null, and then all devices are
		// loaded. For types {2, 5} the condition reads deviceTypeId IN (?,?).
		Set<Integer> types = filter != null ? filter.optDeviceTypeIds().orElse( null ) : null;
		List<D> list = types == null ? list( null, "title" )
			: list( "deviceTypeId IN (" + String.join( ",", Collections.nCopies( types.size(), "?" ) ) + ")", "title", types.toArray() );
		return TreeUtils.tree( list, factory.get() );
	}

	@Override
	public void move( int id, Set<Integer> children )
		throws SQLException
	{
		try( PreparedStatement ps = con.prepareStatement( "UPDATE " + tableName + " SET parentId=? WHERE id=?" ) )
		{
			// The single statement is reused with one UPDATE per child, so an empty set changes
			// nothing.
			for( int child : children )
			{
				ps.setInt( 1, id );
				ps.setInt( 2, child );
				ps.executeUpdate();
			}
		}
	}

	/**
	 * @param deviceTypeId тип устройств, 0 - все устройства
	 */
	@Override
	public List<D> list( int deviceTypeId, boolean loadAttributes )
		throws SQLException
	{
		// A type of zero or below falls through to all devices, ordered by title.
		return deviceTypeId > 0 ? listByType( deviceTypeId, loadAttributes ) : list( null, "title" );
	}

	@Override
	public List<D> listByType( int deviceTypeId, boolean loadAttributes )
		throws SQLException
	{
		return list( "deviceTypeId=?", "title", deviceTypeId );
	}
}
