/*
 * Declares the JAX-WS contract for administering access: roles, privilege groups, permission kits,
 * UnregRequestRecord lists, per-user action recording with its logs, and action expressions with
 * the action data of a component. Each operation declares BGException, which JAX-WS maps to a SOAP
 * fault for the caller. Callers and the implementing endpoint must agree on the part names given
 * in @WebParam, because those names, not the Java parameter names, appear in the messages.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.ActionData;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.ActionExpressionData;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.PermissionKitItem;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.RequestRecordLog;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.RoleItem;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.UnregRequestRecord;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGSActionGroup;
import ru.seltevo.bgbilling.kernel.module.common.bean.PermissionKit;
import ru.seltevo.bgbilling.kernel.module.common.bean.Role;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

@WebService
@XmlSeeAlso({ Role.class, PermissionKit.class, BGSActionGroup.class, IdTitle.class, UnregRequestRecord.class })
public interface RoleService
{
    /**
     * Получения списка ролей.
     */
    @WebMethod
    List<Role> getRoles()
        throws BGException;

    /**
     * Получение списка ролей, опционально с подчинёнными и отсортированных.
     */
    @WebMethod
    List<RoleItem> getRoleItems(
        @WebParam(name = "initChilds") boolean initChilds,
        @WebParam(name = "sortByTitle") boolean sortByTitle)
            throws BGException;

    /**
     * Получение роли по ID.
     */
    @WebMethod
    public Role getByRoleId(
        @WebParam(name = "roleId") int roleId)
            throws BGException;

    /**
     * Изменение данных роли.
     * @param role
     */
    @WebMethod
    void updateRole(
        @WebParam(name="role") Role role)
            throws BGException;

    /**
     * Удаление роли.
     * @param role
     */
    @WebMethod
    void deleteRole(
        @WebParam(name="role") Role role)
            throws BGException;

    /**
     * Удаление роли по ID.
     * @param roleId
     */
    @WebMethod
    public void deleteRoleById(
            @WebParam(name="roleId") int roleId)
                throws BGException;

    // Returns the privilege groups as full BGSActionGroup beans; updateBGSActionGroup and
    // deleteBGSActionGroup also take the whole bean rather than an id.
    @WebMethod
    List<BGSActionGroup> getBGSActionGroups()
        throws BGException;

    @WebMethod
    void updateBGSActionGroup(@WebParam(name="group") BGSActionGroup group)
        throws BGException;

    /**
     * Удаление группы привилегий.
     * @param group
     */
    @WebMethod
    void deleteBGSActionGroup(@WebParam(name="group") BGSActionGroup group)
        throws BGException;

    // Returns kits only as IdTitle pairs, a lighter shape than the PermissionKitItem list below.
    @WebMethod
    List<IdTitle> getKitItems()
        throws BGException;

    @WebMethod
    List<PermissionKitItem> getPermissionKitItems()
        throws BGException;

    // kitId has no @WebParam, so in the message it carries the JAX-WS default name arg0 rather
    // than kitId.
    @WebMethod
    PermissionKit getByKitId(int kitId)
        throws BGException;

    @WebMethod
    public int updatePermissionKit(
        @WebParam (name="kit") PermissionKit kit)
            throws BGException;

    // Removes a kit by id, unlike deleteRole and deleteBGSActionGroup, which take the bean;
    // checkRoleContainsKit takes the same id and can be called before it.
    @WebMethod
    void deletePermissionKit(
        @WebParam(name="permissionKitId") int permissionKitId)
            throws BGException;

    @WebMethod
    public int checkRoleContainsKit(
            @WebParam (name="permissionKitId") int permissionKitId)
                throws BGException;

    // The Page argument selects which slice of records comes back, and SearchResult carries that
    // slice to the caller.
    @WebMethod
    SearchResult<UnregRequestRecord> searchUnregRequestRecordList(@WebParam (name = "page") Page page)
        throws BGException;

    // Record ids here are strings, unlike the int ids used elsewhere in this contract.
    @WebMethod
    void clearUnregRequestRecordList(@WebParam (name = "recordIds") List<String> recordIds)
        throws BGException;

    @WebMethod
    void recheckUnregRequestRecordList()
            throws BGException;

    // stopRecordingActions is the matching call, keyed by the same userId, and it returns a
    // RequestRecordLog.
    @WebMethod
    void startRecordingActions(
            @WebParam(name = "userId") int userId,
            @WebParam(name = "title") String title)
                    throws BGException;

    @WebMethod
    RequestRecordLog stopRecordingActions(@WebParam(name = "userId") int userId)
            throws BGException;

    // Takes no Page, unlike searchUnregRequestRecordList, so the caller cannot ask for a slice.
    @WebMethod
    SearchResult<RequestRecordLog> searchRequestRecordLogList()
            throws BGException;

    // updateRequestLog and deleteRequestRecordLog take the whole RequestRecordLog bean, as
    // returned by stopRecordingActions or searchRequestRecordLogList.
    @WebMethod
    void updateRequestLog(
            @WebParam(name = "requestRecordLog") RequestRecordLog requestRecordLog)
                    throws BGException;

    @WebMethod
    void deleteRequestRecordLog(
            @WebParam(name = "log") RequestRecordLog log)
                    throws BGException;

    // Filters by a string componentId and a list of integer action ids, whereas actionDataRoot
    // takes a componentName.
    @WebMethod
    public List<ActionExpressionData> actionExpressionDataList(
            @WebParam(name = "componentId") String componentId,
            @WebParam(name = "actionIds") List<Integer> actionIds)
                    throws BGException;

    // Single expressions are fetched and deleted by int id, while the update takes the whole
    // ActionExpressionData bean.
    @WebMethod
    public ActionExpressionData actionExpressionDataGet(
            @WebParam(name = "id") int id)
                    throws BGException;

    @WebMethod
    public void actionExpressionDataUpdate(
            @WebParam(name = "actionExpressionData") ActionExpressionData actionExpressionData)
                    throws BGException;

    @WebMethod
    public void actionExpressionDataDelete(
            @WebParam(name = "id") int id)
                    throws BGException;

    // Returns one ActionData for the component name rather than a list.
    @WebMethod
    public ActionData actionDataRoot(
            @WebParam(name = "componentName") String componentName)
                    throws BGException;
}
