/*
 * Declares the JAX-WS contract for managing users: lookup, search, editing and deletion, user
 * actions and info, menu restrictions per user or group, custom menus with their stored data, a
 * group right tree with its rules, and a paged query log. Each operation declares BGException,
 * which JAX-WS maps to a SOAP fault. Several operations exchange plain strings or a JSON object
 * rather than beans, so this interface does not fix the format of that content.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.util.List;

import org.json.JSONObject;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.BGSQueryLogParam;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.GroupRight;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.MenuItem;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.UserInfo;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.UserRightRule;
import ru.seltevo.bgbilling.kernel.bgsecure.server.bean.BGSQueryLogEntry;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGSAction;
import ru.seltevo.bgbilling.kernel.module.common.bean.User;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.SearchResult;
import ru.seltevo.common.xml.XmlAdapters;

@WebService
@XmlSeeAlso({ User.class, GroupRight.class, UserRightRule.class, BGSQueryLogEntry.class })
public interface UserService
{
    @WebMethod
    String getCurrentUserEmail()
        throws BGException;

    // None of these parameters has @WebParam, so each is sent under its positional default name,
    // from arg0 for title through arg5 for limitHistory.
    @WebMethod
    SearchResult<User> findUsers(
        String title,
        String email,
        int groupId,
        int typeId,
        Page page,
        int limitHistory)
            throws BGException;

    @WebMethod
    public void deleteUser(@WebParam(name="userId") int userId)
        throws BGException;

    @WebMethod
    public User getUser(@WebParam(name="userId") int userId)
        throws BGException;

    // The User travels under the part name name, not user, and groups is a list of integers sent
    // alongside it.
    @WebMethod
    public void updateUser(
        @WebParam(name="name") User user,
        @WebParam(name="groups") List<Integer> groups)
            throws BGException;

    @WebMethod
    public List<User> listUsers()
        throws BGException;

    @WebMethod
    List<BGSAction> loadUserActions(@WebParam(name="userId") int userId)
        throws BGException;

    /**
     * Общая информация о пользователе.
     * Расширяемая функциональность для получении информации о пользователе.
     *
     * @see ru.seltevo.bgbilling.kernel.bgsecure.common.bean.UserInfo
     */
    @WebMethod
    public UserInfo userInfoGet(@WebParam(name="userId") int userId)
        throws BGException;

    @WebMethod
    public List<UserInfo> userInfoList()
        throws BGException;

	// Restrictions are read back as one String, while the setters below take a List of strings, so
	// reading and writing use different shapes.
	@WebMethod
	String userMenuRestriction(@WebParam(name="userId") int userId)
        throws BGException;

	@WebMethod
    String groupMenuRestriction(@WebParam(name="groupId") int groupId)
        throws BGException;

	// restrictions has no @WebParam and is sent under the default name arg1.
	@WebMethod
	void userMenuRestrictionSet(@WebParam(name="userId") int userId, List<String> restrictions)
        throws BGException;

	@WebMethod
    void groupMenuRestrictionSet(@WebParam(name="groupId") int groupId, List<String> restrictions)
        throws BGException;

	@WebMethod
	public List<MenuItem> userMenuList(@WebParam(name="addDefault") boolean addDefault)
	    throws BGException;

	@WebMethod
	public MenuItem userMenuUpdate(@WebParam(name="menuItem") MenuItem menuItem)
        throws BGException;

    @WebMethod
    public void userMenuDelete(@WebParam(name="userMenuId") int userMenuId)
        throws BGException;

	@WebMethod
	public String userMenuDataDefault()
	    throws BGException;

	// Menu data is addressed by userMenuId and exchanged as a raw String; userMenuDataDefault
	// returns one without needing an id.
	@WebMethod
	public String userMenuDataGet(@WebParam(name="userMenuId") int userMenuId)
	    throws BGException;

	@WebMethod
	public void userMenuDataUpdate(
	        @WebParam(name="userMenuId") int userMenuId,
	        @WebParam(name="data") String data)
	            throws BGException;

    // JAXB cannot map org.json's JSONObject directly, so the XmlAdapters.JSONAdapter converts it
    // for the message.
    @WebMethod
    @XmlJavaTypeAdapter(type = JSONObject.class, value = XmlAdapters.JSONAdapter.class )
    public JSONObject contractParameters(@WebParam(name="parameterTypeId") int parameterTypeId)
        throws BGException;

    @WebMethod
    public GroupRight groupRightTree()
        throws BGException;

    // Has no @WebMethod, but every method of a @WebService interface is mapped to an operation, so
    // it is still exposed.
    List<UserRightRule> getUserRightRules(
        @WebParam(name="rightGroupId") int rightGroupId)
            throws BGException;

    @WebMethod
    public UserRightRule updateUserRightRule(
            @WebParam(name="userRightRule") UserRightRule userRightRule)
                throws BGException;

    // Combines a filter bean, a Period and a Page, so a caller narrows entries by criteria and
    // time span and then takes one slice of the matches.
    @WebMethod
    public SearchResult<BGSQueryLogEntry> bgsQueryLog(
            @WebParam(name="bgsQueryLogParam") BGSQueryLogParam bgsQueryLogParam,
            @WebParam(name="period") Period period,
            @WebParam(name="page") Page page)
                    throws BGException;
}
