/*
 * Web service that administers billing users: their accounts, menu visibility restrictions, stored
 * menu layouts, contract parameter rights, right groups and the query log. Most operations run
 * inside the inherited tryReturn or tryCall wrappers, build a manager or DAO on getConnection()
 * and return beans, JSON text or org.json objects. The menu-restriction operations call their
 * manager directly instead. Two DAOs are created once in init and reused by the menu-layout and
 * right-rule operations; every other helper is created per call. The restriction setters diff the
 * requested ids against the stored ones, so only changed rows are written.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.server.service;

import seltevo.billing.server.admin.bgsecure.bean.MenuRestrictManager;
import seltevo.billing.server.contract.bean.ContractUtils;

import jakarta.annotation.PostConstruct;
import jakarta.jws.WebService;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.BGSQueryLogParam;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.GroupRight;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.MenuItem;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.UserInfo;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.UserRightRule;
import ru.seltevo.bgbilling.kernel.bgsecure.common.event.UserInfoModifiedEvent;
import ru.seltevo.bgbilling.kernel.bgsecure.common.service.UserService;
import ru.seltevo.bgbilling.kernel.bgsecure.server.bean.BGSQueryLogDao;
import ru.seltevo.bgbilling.kernel.bgsecure.server.bean.BGSQueryLogEntry;
import ru.seltevo.bgbilling.kernel.bgsecure.server.bean.GroupRightDao;
import ru.seltevo.bgbilling.kernel.bgsecure.server.bean.UserMenuDao;
import ru.seltevo.bgbilling.kernel.bgsecure.server.bean.UserPermitionsManager;
import ru.seltevo.bgbilling.kernel.bgsecure.server.bean.UserRightRuleDao;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.contract.param.common.bean.ContractParameterPref;
import ru.seltevo.bgbilling.kernel.contract.param.common.bean.ContractParameterPrefType;
import ru.seltevo.bgbilling.kernel.contract.param.server.dao.ContractParameterPrefDao;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGSAction;
import ru.seltevo.bgbilling.kernel.module.common.bean.User;
import ru.seltevo.bgbilling.kernel.module.server.bean.ModuleManager;
import ru.seltevo.bgbilling.kernel.module.server.bean.UserManager;
import ru.seltevo.bgbilling.kernel.module.server.event.ModulesChangedEvent;
import ru.seltevo.bgbilling.kernel.server.bean.enums.KernelSetupKeys;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.bgbilling.server.util.UserMap;
import ru.seltevo.common.TreeUtils;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.SearchResult;

/**
 * Published as a JAX-WS endpoint whose operations are defined by the UserService interface named
 * here.
 */
@WebService(
        endpointInterface = "ru.seltevo.bgbilling.kernel.bgsecure.common.service.UserService"
)
public class UserServiceImpl
        extends AbstractService
        implements UserService
{
    /**
     * Shared by userMenuList, userMenuUpdate, userMenuDelete and the menu data methods; it stays
     * null until init has run.
     */
    private UserMenuDao userMenuDao;
    private UserRightRuleDao userRightRuleDao;

    /**
     * Runs once after construction and injection, so both DAOs are bound to the connection
     * getConnection() returns at that moment.
     */
    @PostConstruct
    private void init()
    {
        userMenuDao = new UserMenuDao(getConnection());
        userRightRuleDao = new UserRightRuleDao(getConnection());
    }

    @Override
    public String getCurrentUserEmail()
            throws BGException
    {
        // Looks up the user whose id is in the inherited userId field and returns null when the
        // manager finds no such user.
        return tryReturn(() ->
        {
            String email = null;

            UserManager userManager = new UserManager(getConnection());
            User user = userManager.get(userId);
            if (user != null)
            {
                email = user.getEmail();
            }
            return email;
        });
    }


    @Override
    public SearchResult<User> findUsers(String field, String value, int status, int groupId, Page page, int roleId) throws
            BGException
    {
        return tryReturn(() ->
        {
            // The filter values are stored as string attributes on the SearchResult, which
            // findSearchResult reads and then fills with the page of matching users.
            SearchResult<User> searchResult = new SearchResult<>(page);
            searchResult.setAttribute("field", field);
            searchResult.setAttribute("value", value);
            searchResult.setAttribute("status", String.valueOf(status));
            searchResult.setAttribute("groupId", String.valueOf(groupId));
            searchResult.setAttribute("roleId", String.valueOf(roleId));

            UserManager userManager = new UserManager(getConnection());
            userManager.findSearchResult(searchResult);
            ContractUtils contractUtils = new ContractUtils(getConnection());
            // Each found user gets the title of its linked contract, looked up by its contract id
            // with the same arguments that getUser uses.
            for (User user : searchResult.getList())
            {
                user.setContractTitle(contractUtils.getContractTitle(user.getContractCid(), false, null));
            }

            return searchResult;
        });
    }

    @Override
    public void deleteUser(int userId)
            throws BGException
    {
        // Runs the delete through tryCall, so manager failures reach the client through that
        // wrapper.
        tryCall(() -> new UserManager(getConnection()).delete(userId));
    }

    @Override
    public User getUser(int userId)
            throws BGException
    {
        return tryReturn(() ->
        {
            // Loads the user, then sets its contract title the same way findUsers does.
            User user = new UserManager(getConnection()).get(userId);
            ContractUtils cu = new ContractUtils(getConnection());
            user.setContractTitle(cu.getContractTitle(user.getContractCid(), false, null));
            return user;
        });
    }

    @Override
    public void updateUser(User user, List<Integer> groups)
            throws BGException
    {
        tryCall(() ->
        {
            // Rejects ids below -1 and a null login, name or description before touching the
            // database; -1 itself passes this check.
            if (user.getId() < -1 || user.getLogin() == null || user.getName() == null || user.getDescription() == null)
            {
                throw new BGIllegalArgumentException();
            }

            UserManager userManager = new UserManager(getConnection());
            // A true result from checkLogin for this login and id is reported to the client as an
            // already existing user.
            if (userManager.checkLogin(user.getLogin(), user.getId()))
            {
                throw new BGMessageException("Пользователь \"" +
                        user.getLogin() + "\" - уже существует!");
            }

            userManager.update(user);
            // The update is committed here, before the shared user map is rebuilt from the
            // connection and before the events below are queued.
            getConnection().commit();

            UserMap.initUserMap(getConnection());

            // publishAfterCommit defers both events until the surrounding transaction commits; the
            // modules event carries the acting user's id, taken from context, not the edited
            // user's id.
            context.publishAfterCommit(new ModulesChangedEvent(context.getUserId(), true));
            context.publishAfterCommit(new UserInfoModifiedEvent());
        });
    }

    @Override
    public List<User> listUsers()
            throws BGException
    {
        return tryReturn(() -> new UserManager(getConnection()).list());
    }

    @Override
    public UserInfo userInfoGet(int userId) throws BGException
    {
        // The directory item for the id is cast to UserInfo.
        return tryReturn(() -> (UserInfo) getUserInfoDirectory().getDirectoryItem(userId));
    }

    @Override
    public List<UserInfo> userInfoList() throws BGException
    {
        return tryReturn(() -> getUserInfoDirectory().directoryItems());
    }

	@Override
	public List<BGSAction> loadUserActions(int userId) throws BGException
	{
		// Delegates to the permissions manager, which returns the actions for the given user id.
		return tryReturn(() -> new UserPermitionsManager(getConnection()).getUserActions(userId));
	}

    @Override
    public String userMenuRestriction(int userId) throws BGException
    {
        // Runs outside tryReturn; -1 is accepted, and only values below it are rejected with a
        // message saying userId is missing.
        if( userId < -1 )
            throw new BGMessageException("Не задан параметр userId");
        MenuRestrictManager menuRestrictManager = new MenuRestrictManager(getConnection());
        return menuRestriction(menuRestrictManager.menuBarList(), menuRestrictManager.getUserMenuRestrictions(userId));
    }

    @Override
    public String groupMenuRestriction(int groupId) throws BGException
    {
        // Unlike the user variant, group id 0 is accepted and every negative id is rejected.
        if( groupId < 0 )
            throw new BGMessageException("Не задан параметр groupId");
        MenuRestrictManager menuRestrictManager = new MenuRestrictManager(getConnection());
        return menuRestriction(menuRestrictManager.menuBarList(), menuRestrictManager.getGroupMenuRestrictions(groupId));
    }

    /**
     * Each menu bar entry is read as {id, title}. An item is marked hidden only when the
     * restriction map holds true for its id; absent ids count as visible. Example: entries
     * [["m1","Files"],["m2","Help"]] with restrictions {m1=true} give
     * {"menu":[{"id":"m1","title":"Files","hidden":true},{"id":"m2","title":"Help","hidden":false}]}.
     */
    private String menuRestriction(List<String[]> menuBarList, Map<String, Boolean> restrictions)
    {
        JSONArray data = new JSONArray();
        for( String[] menuItem : menuBarList )
        {
            String id = menuItem[0];
            JSONObject jsonItem = new JSONObject().
                put("id", id).
                put("title", menuItem[1]).
                put("hidden", restrictions.getOrDefault(id, Boolean.FALSE).booleanValue());
            data.put(jsonItem);
        }
        JSONObject jsonData = new JSONObject();
        jsonData.put("menu", data);
        return jsonData.toString();
    }

    @Override
    public void userMenuRestrictionSet(int userId, List<String> menuIds) throws BGException
    {
        if( userId < -1 )
            throw new BGMessageException("Не задан параметр userId");
        if( menuIds == null )
            throw new BGMessageException("Не задан параметр (menuIds==null)");
        MenuRestrictManager menuRestrictManager = new MenuRestrictManager(getConnection());
        // menuIds is the complete set of menu items to hide. Ids already stored are removed from
        // this map and left unchanged in storage, new ids are inserted as hidden, and whatever
        // remains in the map is deleted afterwards. Example: stored {a,b}, requested [b,c] leaves
        // b untouched, adds c and deletes a.
        Map<String, Boolean> currentIds = menuRestrictManager.getUserMenuRestrictions(userId);
        for( String menuId : menuIds )
        {
            if( currentIds.containsKey(menuId) )
                currentIds.remove(menuId);
            else
                menuRestrictManager.addUserMenuRestriction(userId, menuId, true);
        }
        // Only stored restrictions missing from the request are still in the map at this point, so
        // these are the rows to delete.
        for( String menuId : currentIds.keySet() )
            menuRestrictManager.deleteUserMenuRestriction(userId, menuId);
    }

    @Override
    public void groupMenuRestrictionSet(int groupId, List<String> menuIds) throws BGException
    {
        if( groupId < 0 || menuIds == null )
            throw new BGMessageException("Не задан параметр groupId или menuIds==null");
        MenuRestrictManager menuRestrictManager = new MenuRestrictManager(getConnection());
        // Same diff as userMenuRestrictionSet, applied to a group's restrictions: matching ids are
        // kept, new ones are added as hidden, and leftovers are deleted.
        Map<String, Boolean> currentIds = menuRestrictManager.getGroupMenuRestrictions(groupId);
        for( String menuId : menuIds )
        {
            if( currentIds.containsKey(menuId) )
                currentIds.remove(menuId);
            else
                menuRestrictManager.addGroupMenuRestriction(groupId, menuId, true);
        }
        for( String menuId : currentIds.keySet() )
            menuRestrictManager.deleteGroupMenuRestriction(groupId, menuId);
    }

    @Override
    public List<MenuItem> userMenuList(boolean addDefault) throws BGException
    {
        return tryReturn(() ->
        {
        	List<MenuItem> list = new ArrayList<>();
        	// With addDefault set, a pseudo menu with id -1 titled "По умолчанию" (by default) is
        	// placed first, ahead of the stored menus.
        	if( addDefault )
        	{
				list.add(new MenuItem().setId(-1).setTitle("По умолчанию"));
        	}
        	list.addAll(userMenuDao.list());
            // Role counts are set over the whole list, so the -1 pseudo item is passed along with
            // the stored menus.
            userMenuDao.setRoleCount(list);
            return list;
        });
    }

    @Override
    public MenuItem userMenuUpdate(MenuItem menuItem) throws BGException
    {
        return tryReturn(() ->
        {
        	// The new-menu test has to run before update, since an id below 1 marks a menu that is
        	// not yet stored; the id used for seeding is read only after update has run.
        	boolean newMenu = menuItem.getId() < 1;
        	userMenuDao.update(menuItem);
        	if( newMenu )
			{
				// A newly created menu gets its initial data from the file at the FILE_MENU setup
				// path, read whole as text, which is the same content that userMenuDataDefault
				// returns.
				userMenuDataUpdate(menuItem.getId(), Files.readString(Paths.get(Setup.getSetup().get(KernelSetupKeys.FILE_MENU))));
			}
            return menuItem;
        });
    }

    @Override
    public void userMenuDelete(int userMenuId) throws BGException
    {
        tryCall(() ->
        {
            // Removes the menu through the shared DAO inside tryCall.
            userMenuDao.delete(userMenuId);
        });
    }

	@Override
	public String userMenuDataGet(int userMenuId) throws BGException
	{
		// Returns the stored data text of the given menu.
		return tryReturn(() -> userMenuDao.getData(userMenuId));
	}

	@Override
	public void userMenuDataUpdate(int userMenuId, String data) throws BGException
	{
		// Replaces the stored data text of the given menu; userMenuUpdate also calls this to seed
		// new menus.
		tryCall(() -> userMenuDao.updateData(userMenuId, data));
	}

	@Override
	public String userMenuDataDefault() throws BGException
	{
		// Returns the default menu data from the file at the FILE_MENU setup path without storing
		// it.
		return tryReturn(() -> Files.readString(Paths.get(Setup.getSetup().get(KernelSetupKeys.FILE_MENU))));
	}

    @Override
    public JSONObject contractParameters( int parameterTypeId ) throws BGException
    {
        return tryReturn(() ->
        {
            JSONArray parameters = new JSONArray();

            // The parameters array is attached before it is filled; org.json keeps the array
            // object itself, so rows added in the loop appear in the returned object. The group
            // defaults fall back to an empty string, while the user defaults use the enum setup
            // keys.
            JSONObject json = new JSONObject()
                    .put( "contractParameters", parameters )
                    .put( "groupDefaultRead", getSetup().get( "contract.parameter.rule.read.group", "" ) )
                    .put( "userDefaultRead", getSetup().get( KernelSetupKeys.CONTRACT_PARAMETER_RULE_READ_USER ) )
                    .put( "groupDefaultWrite", getSetup().get( "contract.parameter.rule.write.group", "" ) )
                    .put( "userDefaultWrite", getSetup().get( KernelSetupKeys.CONTRACT_PARAMETER_RULE_WRITE_USER ) );

            ContractParameterPrefDao dao = new ContractParameterPrefDao( getConnection() );
            // Only preferences of the type selected by parameterTypeId are listed.
            for( ContractParameterPref parameterPref : dao.getContractParameterPrefList( ContractParameterPrefType
                    .getType( parameterTypeId ) ) )
            {
                String pt_text;
                // Maps each preference's own numeric type to a Russian display label. Example:
                // type id 7 gives "Список" (list), and any id outside 1 to 11 gives "???".
                switch (parameterPref.getType().getId())
                {
                    case 1:
                        pt_text = "Текст";
                        break;
                    case 2:
                        pt_text = "Адрес";
                        break;
                    case 3:
                        pt_text = "E-mail";
                        break;
                    case 4:
                        pt_text = "Обслуживание договора";
                        break;
                    case 5:
                        pt_text = "Флаг";
                        break;
                    case 6:
                        pt_text = "Дата";
                        break;
                    case 7:
                        pt_text = "Список";
                        break;
                    case 8:
                        pt_text = "Договор";
                        break;
                    case 9:
                        pt_text = "Телефон";
                        break;
                    case 10:
                        pt_text = "Разделитель";
                        break;
                    case 11:
                        pt_text = "Мультисписок";
                        break;
                    default:
                        pt_text = "???";
                        break;
                }

                // The id is written as a string; the read, write, history and alwaysVisible flags
                // are written as booleans.
                JSONObject row = new JSONObject()
                        .put( "id", String.valueOf( parameterPref.getId() ) )
                        .put( "type", pt_text )
                        .put( "title", parameterPref.getTitle() )
                        .put( "read", parameterPref.isRead() )
                        .put( "write", parameterPref.isWrite() )
                        .put( "history", parameterPref.isHistory() )
                        .put( "alwaysVisible", parameterPref.isAlwaysVisible() );
                parameters.put( row );
            }

            return json;
        } );
    }

    @Override
    public GroupRight groupRightTree()
            throws BGException
    {
        return tryReturn(() ->
        {
            Connection con = getConnection();

            ModuleManager moduleManager = new ModuleManager(con);
            // The module map is loaded once, so each right group below is resolved by map lookup.
            Map<Integer, BGModule> modulesMap = moduleManager.getModulesMap();

            GroupRight rootGroupRight = new GroupRight();
            rootGroupRight.setTitle("Группы прав");
            List<GroupRight> list = new GroupRightDao(con).directoryItems();
            for (GroupRight groupRight : list)
            {
                // Groups whose module id is not in the map keep their module field as it was.
                BGModule bgModule = modulesMap.get(groupRight.getModuleId());
                if (bgModule != null)
                {
                    groupRight.setModule(bgModule.getName());
                }
            }

            // The flat list is arranged by TreeUtils under a synthetic root titled "Группы прав"
            // (right groups), and that root is returned.
            return TreeUtils.tree(list, rootGroupRight);
        });
    }

    @Override
    public List<UserRightRule> getUserRightRules( int rightGroupId )
            throws BGException
    {
        // Uses the DAO created in init to list the rules for the given right group id.
        return tryReturn( () -> userRightRuleDao.getUserRightRules( rightGroupId ) );
    }

    @Override
    public UserRightRule updateUserRightRule( UserRightRule userRightRule )
            throws BGException
    {
        return tryReturn(() ->
        {
            // Returns the same object that was passed to the DAO's update.
            userRightRuleDao.update( userRightRule );
            return userRightRule;
        });
    }

    @Override
    public SearchResult<BGSQueryLogEntry> bgsQueryLog( BGSQueryLogParam bgsQueryLogParam, Period period, Page page )
            throws BGException
    {
        return tryReturn(() ->
        {
            // The period and page are set on the SearchResult, and the log DAO fills it with
            // matching entries for the given query parameters.
            SearchResult<BGSQueryLogEntry> searchResult = new SearchResult<>( period, page );
            new BGSQueryLogDao( getConnection() ).getLogTable( bgsQueryLogParam, searchResult );
            return searchResult;
        });
    }
}
