/*
 * Maps rows of bgs_permission_kit to PermissionKit beans through the AbstractIdDao base. Domain
 * ids and contract labels live in the row as text written by Utils.toString and are read back with
 * Utils.toIntegerList into sets. getByIds fetches kits one by one through get.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import ru.seltevo.bgbilling.common.dao.AbstractIdDao;
import ru.seltevo.bgbilling.kernel.module.common.bean.PermissionKit;
import ru.seltevo.common.Utils;

/**
 * Наборы прав (таблица bgs_permission_kit): домены и метки договоров, которыми набор ограничивает
 * пользователя, - коды через запятую; действия набора - bgs_permission_kit_action и группы
 * действий - bgs_permission_kit_group.
 */
public class PermissionKitDao
	extends AbstractIdDao<PermissionKit>
{
	public PermissionKitDao( Connection con )
	{
		super( con, "bgs_permission_kit" );
	}

	/**
	 * @return наборы с кодами ids (неизвестные коды пропускаются)
	 */
	public List<PermissionKit> getByIds( List<Integer> ids )
		throws SQLException
	{
		List<PermissionKit> result = new ArrayList<>();
		// Each id costs one get call; kits come back in the order of ids, and a repeated id gives
		// the same kit twice.
		for( Integer id : ids )
		{
			PermissionKit kit = get( id );
			if( kit != null )
			{
				result.add( kit );
			}
		}
		return result;
	}

	@Override
	protected PermissionKit getFromRS( ResultSet rs )
		throws SQLException
	{
		return new PermissionKit().setId( rs.getInt( "id" ) ).setTitle( rs.getString( "title" ) ).setDescription( rs.getString( "description" ) )
			.setDomenIds( new HashSet<>( Utils.toIntegerList( rs.getString( "domen_ids" ) ) ) )
			.setContractLabels( new HashSet<>( Utils.toIntegerList( rs.getString( "contract_labels" ) ) ) );
	}

	@Override
	protected void updateImpl( PermissionKit kit )
		throws SQLException
	{
		try( PreparedStatement ps = prepareStatement( kit, Arrays.asList( "title", "description", "domen_ids", "contract_labels" ) ) )
		{
			int index = 1;
			ps.setString( index++, kit.getTitle() );
			ps.setString( index++, kit.getDescription() );
			// A null set is written as an empty string, not as NULL.
			ps.setString( index++, kit.getDomenIds() == null ? "" : Utils.toString( kit.getDomenIds() ) );
			ps.setString( index++, kit.getContractLabels() == null ? "" : Utils.toString( kit.getContractLabels() ) );
			executeUpdate( kit, index, ps );
		}
	}
}
