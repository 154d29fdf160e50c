/*
 * Web service for roles, action groups, permission kits, unregistered request records, recordings
 * of user actions and action expressions. Each method runs its body through tryCall or tryReturn
 * over the connection from getConnection. Roles and kits go through RoleDao and PermissionKitDao;
 * the rest is SQL run by the private helpers count and execute, with bind setting parameters by
 * position from 1. A role assigned to users, or a kit included in roles, is refused for deletion
 * with a BGMessageException.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.server.service;

import jakarta.jws.WebService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.ActionData;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.ActionExpressionData;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.PermissionKitItem;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.RecordAction;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.RequestRecordLog;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.RoleItem;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.UnregRequestRecord;
import ru.seltevo.bgbilling.kernel.bgsecure.common.service.RoleService;
import ru.seltevo.bgbilling.kernel.bgsecure.server.bean.PermissionKitDao;
import ru.seltevo.bgbilling.kernel.bgsecure.server.bean.RoleDao;
import ru.seltevo.bgbilling.kernel.bgsecure.server.bean.UserRecordLogDao;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGSAction;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGSActionGroup;
import ru.seltevo.bgbilling.kernel.module.common.bean.PermissionKit;
import ru.seltevo.bgbilling.kernel.module.common.bean.Role;
import ru.seltevo.bgbilling.kernel.module.server.bean.ModuleManager;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

/**
 * Роли, группы действий, наборы прав, незарегистрированные запросы, запись действий пользователей
 * и выражения действий. Действия - справочник bgs_action (модуль, код, название); группы действий -
 * bgs_action_group и bgs_action_group_action; наборы прав ссылаются на действия
 * (bgs_permission_kit_action) и группы (bgs_permission_kit_group). Запись действий пользователя -
 * bgs_request_record_log: при остановке в неё попадают действия из журнала запросов query_log_ГГГГММ.
 */
@WebService( endpointInterface = "ru.seltevo.bgbilling.kernel.bgsecure.common.service.RoleService" )
public class RoleServiceImpl
	extends AbstractService
	implements RoleService
{
	@Override
	public List<Role> getRoles()
		throws BGException
	{
		return tryReturn( () -> new RoleDao( getConnection() ).list() );
	}

	@Override
	public List<RoleItem> getRoleItems( boolean initChilds, boolean sortByTitle )
		throws BGException
	{
		return tryReturn( () -> {
			List<RoleItem> items = new RoleDao( getConnection() ).roleItemList( initChilds );
			if( sortByTitle )
			{
				// Titles compare in natural string order, with null titles placed first.
				items.sort( Comparator.comparing( RoleItem::getTitle, Comparator.nullsFirst( String::compareTo ) ) );
			}
			return items;
		} );
	}

	@Override
	public Role getByRoleId( int roleId )
		throws BGException
	{
		return tryReturn( () -> new RoleDao( getConnection() ).get( roleId ) );
	}

	@Override
	public void updateRole( Role role )
		throws BGException
	{
		tryCall( () -> {
			// A blank title is rejected before anything is written.
			if( Utils.isBlankString( role.getTitle() ) )
			{
				throw new BGMessageException( "Не указано название роли." );
			}
			new RoleDao( getConnection() ).update( role );
		} );
	}

	@Override
	public void deleteRole( Role role )
		throws BGException
	{
		// Only the role's id is used.
		deleteRoleById( role.getId() );
	}

	@Override
	public void deleteRoleById( int roleId )
		throws BGException
	{
		tryCall( () -> {
			// пользователь без роли - администратор: роль пользователей не удаляется
			if( count( "SELECT COUNT(*) FROM user WHERE role_id=?", roleId ) > 0 )
			{
				throw new BGMessageException( "Роль назначена пользователям, удаление невозможно." );
			}
			new RoleDao( getConnection() ).delete( roleId );
		} );
	}

	@Override
	public List<BGSActionGroup> getBGSActionGroups()
		throws BGException
	{
		return tryReturn( () -> {
			List<BGSActionGroup> result = new ArrayList<>();
			// Groups come back ordered by title.
			try( Statement st = getConnection().createStatement(); ResultSet rs = st.executeQuery( "SELECT id, title FROM bgs_action_group ORDER BY title" ) )
			{
				while( rs.next() )
				{
					result.add( new BGSActionGroup().setId( rs.getInt( 1 ) ).setTitle( rs.getString( 2 ) ) );
				}
			}
			String query = "SELECT a.module_id, a.id, a.title FROM bgs_action_group_action AS ga"
				+ " JOIN bgs_action AS a ON a.module_id=ga.module_id AND a.id=ga.action_id WHERE ga.group_id=? ORDER BY a.module_id, a.id";
			// One statement serves all groups, rebinding the group id each time, so the call costs
			// one query per group plus the first.
			try( PreparedStatement ps = getConnection().prepareStatement( query ) )
			{
				for( BGSActionGroup group : result )
				{
					ps.setInt( 1, group.getId() );
					try( ResultSet rs = ps.executeQuery() )
					{
						while( rs.next() )
						{
							// The join drops group entries with no matching row in bgs_action, so
							// only registered actions are listed.
							group.getActions().add( new BGSAction().setModuleId( rs.getInt( 1 ) ).setId( rs.getInt( 2 ) ).setTitle( rs.getString( 3 ) ) );
						}
					}
				}
			}
			return result;
		} );
	}

	@Override
	public void updateBGSActionGroup( BGSActionGroup group )
		throws BGException
	{
		tryCall( () -> {
			Connection con = getConnection();
			// A positive id updates the title. Otherwise the row is inserted and the generated id
			// is stored in the group, so the member rows below use it.
			if( group.getId() > 0 )
			{
				execute( "UPDATE bgs_action_group SET title=? WHERE id=?", group.getTitle(), group.getId() );
			}
			else
			{
				try( PreparedStatement ps = con.prepareStatement( "INSERT INTO bgs_action_group (title) VALUES (?)", Statement.RETURN_GENERATED_KEYS ) )
				{
					ps.setString( 1, group.getTitle() );
					ps.executeUpdate();
					group.setId( ServerUtils.lastInsertId( ps ) );
				}
			}
			// Members are replaced, not merged: every row of the group is deleted and the group's
			// current actions inserted, so an empty action list leaves the group with no actions.
			execute( "DELETE FROM bgs_action_group_action WHERE group_id=?", group.getId() );
			for( BGSAction action : group.getActions() )
			{
				execute( "INSERT INTO bgs_action_group_action (group_id, module_id, action_id) VALUES (?, ?, ?)", group.getId(), action.getModuleId(), action.getId() );
			}
		} );
	}

	@Override
	public void deleteBGSActionGroup( BGSActionGroup group )
		throws BGException
	{
		tryCall( () -> {
			// Links to actions and kits are removed before the group row itself.
			execute( "DELETE FROM bgs_action_group_action WHERE group_id=?", group.getId() );
			execute( "DELETE FROM bgs_permission_kit_group WHERE group_id=?", group.getId() );
			execute( "DELETE FROM bgs_action_group WHERE id=?", group.getId() );
		} );
	}

	@Override
	public List<IdTitle> getKitItems()
		throws BGException
	{
		// Only id and title of each kit are returned.
		return tryReturn( () -> new PermissionKitDao( getConnection() ).list().stream().map( k -> new IdTitle( k.getId(), k.getTitle() ) ).toList() );
	}

	@Override
	public List<PermissionKitItem> getPermissionKitItems()
		throws BGException
	{
		return tryReturn( () -> {
			List<PermissionKitItem> result = new ArrayList<>();
			for( PermissionKit kit : new PermissionKitDao( getConnection() ).list() )
			{
				// Three counts are taken per kit, and roleCountWithKit reads the full role list
				// for each kit.
				result.add( new PermissionKitItem().setId( kit.getId() ).setTitle( kit.getTitle() ).setDescription( kit.getDescription() )
					.setActionCount( count( "SELECT COUNT(*) FROM bgs_permission_kit_action WHERE kit_id=?", kit.getId() ) )
					.setActionGroupCount( count( "SELECT COUNT(*) FROM bgs_permission_kit_group WHERE kit_id=?", kit.getId() ) )
					.setRoleCount( roleCountWithKit( kit.getId() ) ) );
			}
			return result;
		} );
	}

	@Override
	public PermissionKit getByKitId( int kitId )
		throws BGException
	{
		return tryReturn( () -> new PermissionKitDao( getConnection() ).get( kitId ) );
	}

	@Override
	public int updatePermissionKit( PermissionKit kit )
		throws BGException
	{
		return tryReturn( () -> {
			new PermissionKitDao( getConnection() ).update( kit );
			return kit.getId();
		} );
	}

	@Override
	public void deletePermissionKit( int permissionKitId )
		throws BGException
	{
		tryCall( () -> {
			// A kit found in any role's kit list blocks deletion.
			if( roleCountWithKit( permissionKitId ) > 0 )
			{
				throw new BGMessageException( "Набор прав входит в роли, удаление невозможно." );
			}
			// Action and group links are removed before the kit row.
			execute( "DELETE FROM bgs_permission_kit_action WHERE kit_id=?", permissionKitId );
			execute( "DELETE FROM bgs_permission_kit_group WHERE kit_id=?", permissionKitId );
			new PermissionKitDao( getConnection() ).delete( permissionKitId );
		} );
	}

	@Override
	public int checkRoleContainsKit( int permissionKitId )
		throws BGException
	{
		// Returns the number of roles holding the kit; 0 means none.
		return tryReturn( () -> roleCountWithKit( permissionKitId ) );
	}

	@Override
	public SearchResult<UnregRequestRecord> searchUnregRequestRecordList( Page page )
		throws BGException
	{
		return tryReturn( () -> {
			SearchResult<UnregRequestRecord> result = new SearchResult<>( page );
			new UserRecordLogDao( getConnection() ).searchUnregRequestRecordList( result );
			return result;
		} );
	}

	/**
	 * Коды записей: "action_&lt;модуль&gt;_&lt;действие&gt;" или "service_&lt;сервис&gt;_&lt;операция&gt;".
	 */
	@Override
	public void clearUnregRequestRecordList( List<String> recordIds )
		throws BGException
	{
		tryCall( () -> {
			UserRecordLogDao dao = new UserRecordLogDao( getConnection() );
			// Every code not starting with "service_" goes to the action cleaner, so "action_..."
			// codes and any other text end up there.
			dao.clearUnregRequestServiceRecord( recordIds.stream().filter( id -> id.startsWith( "service_" ) ).toList() );
			dao.clearUnregRequestActionRecord( recordIds.stream().filter( id -> !id.startsWith( "service_" ) ).toList() );
		} );
	}

	/**
	 * Убирает записи о запросах действий, которые теперь есть в справочнике действий.
	 */
	@Override
	public void recheckUnregRequestRecordList()
		throws BGException
	{
		// The record keeps the action as text, so the numeric action id is cast to text for the
		// join: action id 12 matches action "12" of the same module.
		tryCall( () -> execute( "DELETE u FROM bgs_request_unregistration AS u JOIN bgs_action AS a"
			+ " ON a.module_id=u.module_id AND CAST(a.id AS CHAR)=u.action" ) );
	}

	@Override
	public void startRecordingActions( int userId, String title )
		throws BGException
	{
		tryCall( () -> {
			// Only one open recording, one with end_time NULL, is allowed per user.
			if( count( "SELECT COUNT(*) FROM bgs_request_record_log WHERE user_id=? AND end_time IS NULL", userId ) > 0 )
			{
				throw new BGMessageException( "Запись действий пользователя уже идёт." );
			}
			// The start time comes from the database clock through NOW().
			execute( "INSERT INTO bgs_request_record_log (title, user_id, start_time) VALUES (?, ?, NOW())", title, userId );
		} );
	}

	@Override
	public RequestRecordLog stopRecordingActions( int userId )
		throws BGException
	{
		return tryReturn( () -> {
			List<RequestRecordLog> logs = recordLogs( " WHERE user_id=? AND end_time IS NULL", userId );
			if( logs.isEmpty() )
			{
				throw new BGMessageException( "Запись действий пользователя не идёт." );
			}
			// The first open recording is closed with the current server time, set on the bean and
			// in the row, before its actions are filled.
			RequestRecordLog log = logs.get( 0 ).setEndRecordingTime( new Date() );
			execute( "UPDATE bgs_request_record_log SET end_time=? WHERE id=?", TimeUtils.convertDateToTimestamp( log.getEndRecordingTime() ), log.getId() );
			fillActions( log );
			return log;
		} );
	}

	@Override
	public SearchResult<RequestRecordLog> searchRequestRecordLogList()
		throws BGException
	{
		return tryReturn( () -> {
			SearchResult<RequestRecordLog> result = new SearchResult<>();
			// Recordings are listed newest first, and fillActions runs one log query for each.
			for( RequestRecordLog log : recordLogs( " ORDER BY start_time DESC" ) )
			{
				fillActions( log );
				result.getList().add( log );
			}
			return result;
		} );
	}

	@Override
	public void updateRequestLog( RequestRecordLog log )
		throws BGException
	{
		// Only the title is changed.
		tryCall( () -> execute( "UPDATE bgs_request_record_log SET title=? WHERE id=?", log.getTitle(), log.getId() ) );
	}

	@Override
	public void deleteRequestRecordLog( RequestRecordLog log )
		throws BGException
	{
		tryCall( () -> execute( "DELETE FROM bgs_request_record_log WHERE id=?", log.getId() ) );
	}

	@Override
	public List<ActionExpressionData> actionExpressionDataList( String componentId, List<Integer> actionIds )
		throws BGException
	{
		return tryReturn( () -> expressions( " WHERE component_id=?", componentId ).stream()
			.filter( e -> actionIds == null || actionIds.isEmpty() || actionIds.contains( e.getServiceId() ) ).toList() );
	}

	@Override
	public ActionExpressionData actionExpressionDataGet( int id )
		throws BGException
	{
		// Returns null when no row has this id.
		return tryReturn( () -> expressions( " WHERE id=?", id ).stream().findFirst().orElse( null ) );
	}

	@Override
	public void actionExpressionDataUpdate( ActionExpressionData data )
		throws BGException
	{
		tryCall( () -> {
			// The order of values must match the placeholders in set, since both are bound by
			// position.
			Object[] values = { data.getTitle(), data.getComponentId(), data.getServiceId(), data.getServiceName(), data.getServiceOperation(), data.getServiceExpression() };
			String set = " SET title=?, component_id=?, service_id=?, service_name=?, service_operation=?, service_expression=?";
			if( data.getId() > 0 )
			{
				// For an update the id is appended as the last parameter to fill "WHERE id=?".
				Object[] withId = java.util.Arrays.copyOf( values, values.length + 1 );
				withId[values.length] = data.getId();
				execute( "UPDATE bgs_action_expression" + set + " WHERE id=?", withId );
			}
			else
			{
				// The insert uses the INSERT ... SET form with the same column list, and the
				// generated id goes back into the bean.
				try( PreparedStatement ps = getConnection().prepareStatement( "INSERT INTO bgs_action_expression" + set, Statement.RETURN_GENERATED_KEYS ) )
				{
					bind( ps, values );
					ps.executeUpdate();
					data.setId( ServerUtils.lastInsertId( ps ) );
				}
			}
		} );
	}

	@Override
	public void actionExpressionDataDelete( int id )
		throws BGException
	{
		tryCall( () -> execute( "DELETE FROM bgs_action_expression WHERE id=?", id ) );
	}

	/**
	 * Дерево действий компонента: ядро ("kernel" или пусто) - модуль 0, иначе - экземпляр модуля с
	 * этим именем.
	 */
	@Override
	public ActionData actionDataRoot( String componentName )
		throws BGException
	{
		return tryReturn( () -> {
			// A blank name or "kernel" maps to module 0; any other name is resolved through
			// ModuleManager.getModuleIdByName.
			int moduleId = Utils.isBlankString( componentName ) || "kernel".equals( componentName ) ? 0 : ModuleManager.getModuleIdByName( componentName );
			// The root's id is the module id, while its children carry action ids.
			ActionData root = new ActionData().setId( moduleId ).setTitle( componentName );
			try( PreparedStatement ps = getConnection().prepareStatement( "SELECT id, title FROM bgs_action WHERE module_id=? ORDER BY id" ) )
			{
				ps.setInt( 1, moduleId );
				try( ResultSet rs = ps.executeQuery() )
				{
					while( rs.next() )
					{
						root.getChildren().add( new ActionData().setId( rs.getInt( 1 ) ).setTitle( rs.getString( 2 ) ) );
					}
				}
			}
			return root;
		} );
	}

	private int roleCountWithKit( int kitId )
		throws SQLException
	{
		// Counts the roles whose kit list contains a kit with this id; if 2 of 5 roles hold it,
		// the result is 2.
		return (int)new RoleDao( getConnection() ).list().stream().filter( r -> r.getPermissionKits().stream().anyMatch( k -> k.getId() == kitId ) ).count();
	}

	private List<RequestRecordLog> recordLogs( String where, Object... params )
		throws SQLException
	{
		List<RequestRecordLog> result = new ArrayList<>();
		// The where text is appended as is, so it must start with a space, as the callers' " WHERE
		// ..." and " ORDER BY ..." do.
		try( PreparedStatement ps = getConnection().prepareStatement( "SELECT * FROM bgs_request_record_log" + where ) )
		{
			bind( ps, params );
			try( ResultSet rs = ps.executeQuery() )
			{
				while( rs.next() )
				{
					result.add( new RequestRecordLog().setId( rs.getInt( "id" ) ).setTitle( rs.getString( "title" ) ).setUserId( rs.getInt( "user_id" ) )
						.setStartRecordingTime( rs.getTimestamp( "start_time" ) ).setEndRecordingTime( rs.getTimestamp( "end_time" ) ) );
				}
			}
		}
		return result;
	}

	/**
	 * Действия пользователя за время записи из журнала запросов месяца начала записи.
	 */
	private void fillActions( RequestRecordLog log )
		throws SQLException
	{
		// The action set is reset first, so a recording still open, or one whose log table is
		// missing, ends with an empty set.
		log.setActions( new HashSet<>() );
		// Only the table of the month the recording started in is read.
		String table = ServerUtils.getMonthTableName( "query_log", log.getStartRecordingTime() );
		if( log.getEndRecordingTime() == null || !ServerUtils.tableExists( getConnection(), table ) )
		{
			return;
		}
		int all = 0;
		try( PreparedStatement ps = getConnection().prepareStatement( "SELECT module, action FROM " + table + " WHERE user=? AND dt>=? AND dt<=?" ) )
		{
			bind( ps, log.getUserId(), TimeUtils.convertDateToTimestamp( log.getStartRecordingTime() ), TimeUtils.convertDateToTimestamp( log.getEndRecordingTime() ) );
			try( ResultSet rs = ps.executeQuery() )
			{
				while( rs.next() )
				{
					// Every matched row is counted, including repeats of the same module and
					// action.
					all++;
					log.addRecordAction( new RecordAction().setModuleId( rs.getString( 1 ) ).setAction( rs.getString( 2 ) ) );
				}
			}
		}
		log.setAllActionsCount( all );
	}

	private List<ActionExpressionData> expressions( String where, Object param )
		throws SQLException
	{
		List<ActionExpressionData> result = new ArrayList<>();
		// Rows come back ordered by id after the given where text.
		try( PreparedStatement ps = getConnection().prepareStatement( "SELECT * FROM bgs_action_expression" + where + " ORDER BY id" ) )
		{
			bind( ps, param );
			try( ResultSet rs = ps.executeQuery() )
			{
				while( rs.next() )
				{
					result.add( new ActionExpressionData().setId( rs.getInt( "id" ) ).setTitle( rs.getString( "title" ) )
						.setComponentId( rs.getString( "component_id" ) ).setServiceId( rs.getInt( "service_id" ) )
						.setServiceName( rs.getString( "service_name" ) ).setServiceOperation( rs.getString( "service_operation" ) )
						.setServiceExpression( rs.getString( "service_expression" ) ) );
				}
			}
		}
		return result;
	}

	private int count( String query, Object... params )
		throws SQLException
	{
		try( PreparedStatement ps = getConnection().prepareStatement( query ) )
		{
			bind( ps, params );
			try( ResultSet rs = ps.executeQuery() )
			{
				// A query with no row yields 0.
				return rs.next() ? rs.getInt( 1 ) : 0;
			}
		}
	}

	private void execute( String query, Object... params )
		throws SQLException
	{
		try( PreparedStatement ps = getConnection().prepareStatement( query ) )
		{
			bind( ps, params );
			// The affected row count is not used.
			ps.executeUpdate();
		}
	}

	private static void bind( PreparedStatement ps, Object... params )
		throws SQLException
	{
		for( int i = 0; i < params.length; i++ )
		{
			// JDBC parameters are numbered from 1, hence i + 1.
			ps.setObject( i + 1, params[i] );
		}
	}
}
