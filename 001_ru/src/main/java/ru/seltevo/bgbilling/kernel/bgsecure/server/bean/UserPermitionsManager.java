/*
 * Works out the actions a user may perform. getUserActions loads the user and, when the user has
 * no role, returns every action of bgs_action. Otherwise it gathers the permission kit ids of the
 * role and all its descendant roles. It then selects the actions those kits grant directly or
 * through action groups. actions runs the finished SQL text and maps its three columns.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.kernel.module.common.bean.BGSAction;
import ru.seltevo.bgbilling.kernel.module.common.bean.PermissionKit;
import ru.seltevo.bgbilling.kernel.module.common.bean.Role;
import ru.seltevo.bgbilling.kernel.module.common.bean.User;
import ru.seltevo.bgbilling.kernel.module.server.bean.UserManager;

/**
 * Действия, разрешённые пользователю (справочник действий - bgs_action): пользователю без роли -
 * все, иначе - действия наборов прав его роли и подчинённых ей ролей, заданные прямо и группами
 * действий.
 */
public class UserPermitionsManager
{
	private final Connection con;

	public UserPermitionsManager( Connection con )
	{
		this.con = con;
	}

	public List<BGSAction> getUserActions( int userId )
		throws SQLException
	{
		User user = new UserManager( con ).get( userId );
		if( user == null )
		{
			// An unknown user gets an empty list rather than an error.
			return new ArrayList<>();
		}
		if( user.getRoleId() <= 0 )
		{
			// Role id 0 or below means no role; such a user gets the whole directory.
			return actions( "SELECT module_id, id, title FROM bgs_action ORDER BY module_id, id" );
		}

		// LinkedHashSet drops kit ids repeated across roles and keeps first-seen order.
		Set<Integer> kitIds = new LinkedHashSet<>();
		Role role = new RoleDao( con ).get( user.getRoleId() );
		collectKits( role, kitIds );
		if( kitIds.isEmpty() )
		{
			// Returning here also keeps the query below from being built with an empty IN () list.
			return new ArrayList<>();
		}
		// The ids are integers, so the list holds only digits and commas: kits 3 and 7 give "3,7".
		String kits = kitIds.stream().map( String::valueOf ).collect( Collectors.joining( "," ) );
		// DISTINCT removes an action reached both directly and through a group, or through several
		// kits.
		String query = "SELECT DISTINCT a.module_id, a.id, a.title FROM bgs_action AS a"
			+ " WHERE (a.module_id, a.id) IN (SELECT module_id, action_id FROM bgs_permission_kit_action WHERE kit_id IN (" + kits + "))"
			+ " OR (a.module_id, a.id) IN (SELECT ga.module_id, ga.action_id FROM bgs_action_group_action AS ga"
			+ " JOIN bgs_permission_kit_group AS kg ON kg.group_id=ga.group_id WHERE kg.kit_id IN (" + kits + "))"
			+ " ORDER BY a.module_id, a.id";
		return actions( query );
	}

	private void collectKits( Role role, Set<Integer> kitIds )
	{
		if( role == null )
		{
			// A role id that does not resolve adds no kits.
			return;
		}
		for( PermissionKit kit : role.getPermissionKits() )
		{
			kitIds.add( kit.getId() );
		}
		// Children are walked depth first, so a role collects the kits of its whole subtree.
		role.getChildren().forEach( child -> collectKits( child, kitIds ) );
	}

	private List<BGSAction> actions( String query )
		throws SQLException
	{
		List<BGSAction> result = new ArrayList<>();
		try( PreparedStatement ps = con.prepareStatement( query ) )
		{
			try( ResultSet rs = ps.executeQuery() )
			{
				while( rs.next() )
				{
					// Columns are read by position (module id, action id, title), which both
					// queries select in that order.
					result.add( new BGSAction().setModuleId( rs.getInt( 1 ) ).setId( rs.getInt( 2 ) ).setTitle( rs.getString( 3 ) ) );
				}
			}
		}
		return result;
	}
}
