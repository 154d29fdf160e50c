/*
 * Administers contract parameter groups, group attributes, and the list and multi-list items of
 * parameter types as a web service. Most methods go through context.getDirectory and wrap the call
 * in tryReturn or tryCall from AbstractService. Groups and group attributes use directory key 0,
 * while list items use parameterTypeId as the key. Modifying calls hand
 * ContractParameterGroupModifiedEvent or ContractParameterGroupAttrModifiedEvent to
 * context.publishAfterCommit. contractParameterGroupJson reads tables on the service connection to
 * combine group names with their parameter ids and usage counts. paramPhoneFormats reads a value
 * from the global setup.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.service;

import seltevo.billing.server.contract.bean.ContractManager;

import jakarta.jws.WebService;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractParameterGroupName;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroup;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroupAttr;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterListItem;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterMultiListItem;
import ru.seltevo.bgbilling.kernel.contract.api.common.event.ContractParameterGroupAttrModifiedEvent;
import ru.seltevo.bgbilling.kernel.contract.api.common.event.ContractParameterGroupModifiedEvent;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractParameterService;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractParameterGroupNameDao;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.parameter.ContractParameterGroupAttrDao;
import ru.seltevo.bgbilling.kernel.contract.pattern.server.dao.ContractPatternDao;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitle;

@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractParameterService")
public class ContractParameterServiceImpl
        extends AbstractService
        implements ContractParameterService
{
    @Override
    public ContractParameterGroup contractParameterGroupGet(int id)
            throws BGException
    {
        // The group directory is always requested with key 0, the same key used by update and
        // delete below.
        return tryReturn(() -> context.getDirectory(ContractParameterGroup.class, 0).getDirectoryItem(id));
    }

    @Override
    public List<ContractParameterGroup> contractParameterGroupList()
            throws BGException
    {
        return tryReturn(() -> context.getDirectory(ContractParameterGroup.class, 0).directoryItems());
    }

    @Override
    public String contractParameterGroupJson()
            throws BGException
    {
        return tryReturn(() -> {
            Connection con = getConnection();
            // Each row of contract_parameter_group links one group (gid) to one parameter (pid),
            // and the rows are gathered into one list per group.
            String query = "SELECT * FROM contract_parameter_group";

            // try-with-resources closes the statement and result set; the connection from
            // getConnection is not closed here.
            try (Statement statement = con.createStatement();
                    ResultSet rs = statement.executeQuery(query)) {

                final ContractPatternDao contractPatternDao = new ContractPatternDao(con);
                final ContractParameterGroupNameDao contractParameterGroupNameDao = new ContractParameterGroupNameDao(con);

                Map<Integer, List<Integer>> groupParameterIds = new HashMap<>();
                // Both maps go from a group id to a count, one counting contracts and one counting
                // patterns. A group missing from a map is reported as 0.
                Map<Integer, Integer> groupContractMap = new ContractManager(con).getContractParameterGroupCountMap();
                Map<Integer, Integer> patternMap = contractPatternDao.getPatternParameterGroupCountMap();

                while (rs.next()) {
                    int groupId = rs.getInt("gid");
                    // getOrDefault hands back a fresh list for a new group, so the put is what
                    // stores it. For rows (1,5), (1,7), (2,5) the map ends as 1 -> [5, 7] and 2 ->
                    // [5].
                    List<Integer> list = groupParameterIds.getOrDefault(groupId, new ArrayList<>());
                    list.add(rs.getInt("pid"));
                    groupParameterIds.put(groupId, list);
                }

                JSONArray array = new JSONArray();

                contractParameterGroupNameDao.reset();

                // Only groups returned by the name DAO are output. A gid in the link table with no
                // name entry is left out, and a named group with no links gets an empty
                // parameterIds string.
                for (ContractParameterGroupName groupName : contractParameterGroupNameDao.list()) {
                    JSONObject json = new JSONObject()
                            .put("id", groupName.getId())
                            .put("title", groupName.getTitle())
                            .put("patterns", patternMap.getOrDefault(groupName.getId(), 0))
                            .put("contracts", groupContractMap.getOrDefault(groupName.getId(), 0))
                            .put("parameterIds", groupParameterIds.containsKey(groupName.getId()) ? Utils.toString(groupParameterIds.get(groupName.getId())) : "");
                    array.put(json);
                }
                // Returns the JSON array as text, with one object per named group holding id,
                // title, patterns, contracts and parameterIds.
                return array.toString();
            }
        });
    }

    @Override
    public int contractParameterGroupUpdate(ContractParameterGroup group)
            throws BGException
    {
        return tryReturn(() -> {
            context.getDirectory(ContractParameterGroup.class, 0).updateDirectoryItem(group);
            // Publishes a group-modified event with only the user id set. The returned id is read
            // from the passed group after the update.
            context.publishAfterCommit(new ContractParameterGroupModifiedEvent(userId, null, null));
            return group.getId();
        });
    }

    @Override
    public void contractParameterGroupDelete(int id)
            throws BGException
    {
        tryCall(() -> context.getDirectory(ContractParameterGroup.class, 0).deleteDirectoryItem(id));
    }

    @Override
    public List<ContractParameterListItem> contractParameterListItemList(int parameterTypeId)
            throws BGException
    {
        // List items are kept per parameter type: parameterTypeId selects which directory is read,
        // instead of filtering a shared list.
        return tryReturn(() -> context.getDirectory(ContractParameterListItem.class, parameterTypeId).directoryItems());
    }

    @Override
    public List<IdTitle> contractParameterListItems(int parameterTypeId)
            throws BGException
    {
        // Returns the same items reduced to id and title pairs. Stream.toList gives an
        // unmodifiable list.
        return tryReturn(() -> context.getDirectory(ContractParameterListItem.class, parameterTypeId).directoryItems().stream()
                .map(IdTitle::toIdTitle)
                .toList());
    }

    @Override
    public List<ContractParameterMultiListItem> contractParameterMultiListItemList(int parameterTypeId)
            throws BGException
    {
        return tryReturn(() -> context.getDirectory(ContractParameterMultiListItem.class, parameterTypeId).directoryItems());
    }

    @Override
    public List<IdTitle> contractParameterMultiListItems(int parameterTypeId)
            throws BGException
    {
        return tryReturn(() -> context.getDirectory(ContractParameterMultiListItem.class, parameterTypeId).directoryItems().stream()
                .map(IdTitle::toIdTitle)
                .toList());
    }

    @Override
    public int contractParameterListItemUpdate(int parameterTypeId, ContractParameterListItem item)
            throws BGException
    {
        return tryReturn(() -> {
            // Changing a list item publishes an attribute-modified event and then a group-modified
            // event. The multi-list update and both item deletes do the same.
            context.getDirectory(ContractParameterListItem.class, parameterTypeId).updateDirectoryItem(item);
            context.publishAfterCommit(new ContractParameterGroupAttrModifiedEvent(userId, null, null));
            context.publishAfterCommit(new ContractParameterGroupModifiedEvent(userId, null, null));
            return item.getId();
        });
    }

    @Override
    public int contractParameterMultiListItemUpdate(int parameterTypeId, ContractParameterMultiListItem item)
            throws BGException
    {
        return tryReturn(() -> {
            context.getDirectory(ContractParameterMultiListItem.class, parameterTypeId).updateDirectoryItem(item);
            context.publishAfterCommit(new ContractParameterGroupAttrModifiedEvent(userId, null, null));
            context.publishAfterCommit(new ContractParameterGroupModifiedEvent(userId, null, null));
            return item.getId();
        });
    }

    @Override
    public void contractParameterListItemDelete(int parameterTypeId, int id)
            throws BGException
    {
        tryCall(() -> {
            context.getDirectory(ContractParameterListItem.class, parameterTypeId).deleteDirectoryItem(id);
            context.publishAfterCommit(new ContractParameterGroupAttrModifiedEvent(userId, null, null));
            context.publishAfterCommit(new ContractParameterGroupModifiedEvent(userId, null, null));
        });
    }

    @Override
    public void contractParameterMultiListItemDelete(int parameterTypeId, int id)
            throws BGException
    {
        tryCall(() -> {
            context.getDirectory(ContractParameterMultiListItem.class, parameterTypeId).deleteDirectoryItem(id);
            context.publishAfterCommit(new ContractParameterGroupAttrModifiedEvent(userId, null, null));
            context.publishAfterCommit(new ContractParameterGroupModifiedEvent(userId, null, null));
        });
    }

    @Override
    public ContractParameterGroupAttr contractParameterGroupAttrGet(int id)
            throws BGException
    {
        return tryReturn(() -> context.getDirectory(ContractParameterGroupAttr.class, 0).getDirectoryItem(id));
    }

    @Override
    public List<ContractParameterGroupAttr> contractParameterGroupAttrList()
            throws BGException
    {
        return tryReturn(() -> context.getDirectory(ContractParameterGroupAttr.class, 0).directoryItems());
    }

    @Override
    public int contractParameterGroupAttrUpdate(ContractParameterGroupAttr attr)
            throws BGException
    {
        return tryReturn(() -> {
            context.getDirectory(ContractParameterGroupAttr.class, 0).updateDirectoryItem(attr);
            // An attribute change is published as a group modification, not an attribute one.
            context.publishAfterCommit(new ContractParameterGroupModifiedEvent(userId, null, null));
            return attr.getId();
        });
    }

    @Override
    public void contractParameterGroupAttrDelete(int id)
            throws BGException
    {
        tryCall(() -> context.getDirectory(ContractParameterGroupAttr.class, 0).deleteDirectoryItem(id));
    }

    @Override
    public void contractParameterGroupUpdateLink(int contractParameterGroupId, Set<Integer> parameterIds)
            throws BGException
    {
        tryCall(() -> {
            // updateLink receives the group id and the whole parameter id set on the service
            // connection, and one group-modified event follows.
            new ContractParameterGroupAttrDao(getConnection()).updateLink(contractParameterGroupId, parameterIds);
            context.publishAfterCommit(new ContractParameterGroupModifiedEvent(userId, null, null));
        });
    }

    @Override
    public void contractParameterGroupAttrOrderSet(List<ContractParameterGroupAttr> list)
            throws BGException
    {
        tryCall(() -> {
            // The list is passed to updateOrderPosition in the order given, followed by one
            // attribute-modified event.
            new ContractParameterGroupAttrDao(getConnection()).updateOrderPosition(list);
            context.publishAfterCommit(new ContractParameterGroupAttrModifiedEvent(userId, null, null));
        });
    }

    @Override
    public String paramPhoneFormats()
            throws BGException
    {
        // Reads the static Setup.getSetup() rather than the service's getSetup(), and is called
        // outside tryReturn.
        return Setup.getSetup().get("phones.formats");
    }
}
