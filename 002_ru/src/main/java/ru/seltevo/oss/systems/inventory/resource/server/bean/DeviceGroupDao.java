/*
 * Stores a module's device groups through AbstractIdDao, which is set up with the table name
 * inv_device_group and moduleId, and maps rows to DeviceGroup. It refuses to save a group without
 * a title and refuses to delete a group that still has subgroups. It also rebuilds the whole group
 * tree in memory from the parentId links.
 */
package ru.seltevo.oss.systems.inventory.resource.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.seltevo.bgbilling.common.BGRuntimeException;
import ru.seltevo.bgbilling.common.dao.AbstractIdDao;
import ru.seltevo.common.Utils;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceGroup;

/**
 * Группы устройств модуля: дерево по parentId.
 */
public class DeviceGroupDao
	extends AbstractIdDao<DeviceGroup>
{
	public DeviceGroupDao( Connection con, int moduleId )
	{
		super( con, "inv_device_group", moduleId );
	}

	@Override
	protected DeviceGroup getFromRS( ResultSet rs )
		throws SQLException
	{
		return new DeviceGroup( rs.getInt( "id" ), rs.getString( "title" ) )
			.setParentId( rs.getInt( "parentId" ) )
			.setCityId( rs.getInt( "cityId" ) )
			.setComment( rs.getString( "comment" ) );
	}

	@Override
	protected void updateImpl( DeviceGroup group )
		throws SQLException
	{
		// A blank title fails before any statement is prepared, so nothing is written.
		if( Utils.isBlankString( group.getTitle() ) )
		{
			throw new BGRuntimeException( "Не указано название группы." );
		}
		List<String> fields = List.of( "parentId", "title", "cityId", "comment" );
		// Parameter indexes 1 to 4 follow the order of the fields list, and executeUpdate receives
		// 5 as the next free index.
		try( PreparedStatement ps = prepareStatement( group, fields ) )
		{
			ps.setInt( 1, group.getParentId() );
			ps.setString( 2, group.getTitle() );
			ps.setInt( 3, group.getCityId() );
			ps.setString( 4, Utils.maskNull( group.getComment() ) );
			executeUpdate( group, 5, ps );
		}
	}

	/**
	 * Корень (без id) с группами верхнего уровня в детях.
	 */
	public DeviceGroup root()
		throws SQLException
	{
		// Groups come back sorted by title, and each parent's children list keeps that order.
		List<DeviceGroup> list = list( null, "title" );
		Map<Integer, DeviceGroup> map = new HashMap<>();
		for( DeviceGroup group : list )
		{
			group.setChildren( new ArrayList<>() );
			map.put( group.getId(), group );
		}
		DeviceGroup root = new DeviceGroup( 0, "" );
		root.setChildren( new ArrayList<>() );
		// The map is filled completely in the first pass, so a child is attached even when its
		// parent comes later in the title order. A parentId that is not in the map, such as 0,
		// puts the group under root.
		for( DeviceGroup group : list )
		{
			map.getOrDefault( group.getParentId(), root ).getChildren().add( group );
		}
		return root;
	}

	/**
	 * Группу с подгруппами не удаляет.
	 */
	@Override
	public int delete( int id )
		throws SQLException
	{
		// Any row whose parentId equals id counts as a subgroup and stops the delete.
		if( !list( "parentId=?", null, id ).isEmpty() )
		{
			throw new BGRuntimeException( "Невозможно удалить группу, содержащую подгруппы." );
		}
		return super.delete( id );
	}
}
