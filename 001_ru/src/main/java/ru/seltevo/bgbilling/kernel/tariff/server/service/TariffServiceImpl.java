/*
 * Serves the tariff web service: tariff plans, tariff groups, module subtrees in the tariff tree,
 * tariff variables with their values, and tariff labels. Plans and groups are read and written
 * through context directories keyed by class and 0. Searches, variables, subtrees and labels go
 * through DAO, builder or manager objects that are built on getConnection() inside each call. The
 * one exception is the variable-value DAO, which is created once in init and shared by the value
 * methods. Every change to a variable or to one of its values publishes a TariffVarModifiedEvent
 * that carries the variable id.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.service;

import jakarta.annotation.PostConstruct;
import jakarta.jws.WebService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroup;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffLabelItem;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlanSearchParameters;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffVar;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffVarType;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffVarValue;
import ru.seltevo.bgbilling.kernel.tariff.common.event.TariffVarModifiedEvent;
import ru.seltevo.bgbilling.kernel.tariff.common.service.TariffService;
import ru.seltevo.bgbilling.kernel.tariff.server.bean.TariffLabelManager;
import ru.seltevo.bgbilling.kernel.tariff.server.bean.TariffTreeBuilder;
import ru.seltevo.bgbilling.kernel.tariff.server.dao.TariffPlanDao;
import ru.seltevo.bgbilling.kernel.tariff.server.dao.TariffVarDao;
import ru.seltevo.bgbilling.kernel.tariff.server.dao.TariffVarValueDao;
import ru.seltevo.bgbilling.kernel.tariff.server.event.TariffTreeModifiedEvent;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.tariff.common.service.TariffService")
public class TariffServiceImpl extends AbstractService
    implements TariffService
{
    /**
     * Built once in init from the connection available at that moment, unlike the other DAOs,
     * which are created per call. It stays null until init has run, so the value methods depend on
     * the container invoking init first.
     */
    private TariffVarValueDao tariffVarValueDao;

    @PostConstruct
    private void init()
    {
        tariffVarValueDao = new TariffVarValueDao(getConnection());
    }

    @Override
    public SearchResult<TariffPlan> searchTariffPlans(TariffPlanSearchParameters searchParameters, String[] sort, Page page)
                    throws BGException
    {
        return tryReturn(() ->
        {
            // The result carries both the page and the sort keys; the DAO fills in the rows and
            // the totals.
            SearchResult<TariffPlan> searchResult = new SearchResult<>(page, sort);
            new TariffPlanDao(getConnection()).searchTariffPlans(searchResult, searchParameters);
            return searchResult;
        });
    }

    @Override
    public List<TariffPlan> tariffPlanList(List<Integer> contractLabelIds, Integer personType, String title) throws BGException
    {
        return tryReturn(() ->
        {
            // Since && binds tighter than ||, any one of three filters sends the query to the DAO:
            // a non-empty label list, a person type of 0 or more, or a non-blank title. With no
            // labels, a null person type and an empty title, the whole directory is returned
            // instead. A null person type reaches the DAO as -1, the same value that disables the
            // filter when the type is negative.
            if (contractLabelIds != null && !contractLabelIds.isEmpty() ||
                            personType != null && personType >= 0 ||
                            !Utils.isEmptyString(title))
                return new TariffPlanDao(getConnection())
                                .getTariffPlanList(0, contractLabelIds, personType != null ? personType : -1, title);
            else
                return context.newDirectory(TariffPlan.class, 0).directoryItems();
        });
    }

    @Override
    public List<IdTitle> tariffPlanTitles() throws BGException
    {
        return tryReturn(() -> context.getDirectory(TariffPlan.class, 0).directoryItems().stream()
            .map(IdTitle::toIdTitle)
            .toList());
    }

    @Override
    public List<IdTitle> tariffPlanTitlesByIds(List<Integer> tariffIds) throws BGException
    {
        // Each cached plan is kept only if its id is in tariffIds, so an empty id list gives an
        // empty result. Ids that match no plan are skipped silently.
        return tryReturn(() -> context.getDirectory(TariffPlan.class, 0).directoryItems().stream()
            .filter(tariffPlan -> tariffIds.contains(tariffPlan.getId()))
            .map(IdTitle::toIdTitle)
            .toList());
    }


    @Override
    public TariffPlan tariffPlanGet(int id)
        throws BGException
    {
        return tryReturn(() -> context.getDirectory(TariffPlan.class, 0).getDirectoryItem(id));
    }

    @Override
    public void tariffPlanDelete(int id)
        throws BGException
    {
        tryCall(() -> context.newDirectory(TariffPlan.class, 0).deleteDirectoryItem(id));
    }

    @Override
    public int tariffPlanUpdate(TariffPlan tariffPlan)
        throws BGException
    {
        return tryReturn(() -> context
            .getDirectory(TariffPlan.class, 0)
            .updateDirectoryItem(tariffPlan)
            .getId());
    }

    @Override
    public void tariffPlanMtreeCreate(int moduleId, int treeId, int parentTreeId) throws BGException
    {
        tryCall(() ->
        {
            TariffTreeBuilder ttb = new TariffTreeBuilder(getConnection());
            // A true result from checkMtree means a subtree already exists for this tree and
            // module, so creation is refused with a message exception. Otherwise the subtree is
            // created under parentTreeId.
            if (!ttb.checkMtree(treeId, moduleId))
            {
                ttb.createMtree(treeId, moduleId, parentTreeId);
                // The update event is created only after createMtree has returned, so a failed
                // creation produces no event.
                ttb.createPersonalTariffTreeUpdateEvent(
                                userId,
                                -1,
                                -1,
                                treeId,
                                context);
            }
            else
                throw new BGMessageException("Поддерево для данного модуля уже существует в дереве!");
        });
    }

    @Override
    public void tariffPlanMtreeDelete(int moduleId, int treeId) throws BGException
    {
        tryCall(() ->
        {
            // формируем список событий модификации дерева, которые надо создать после
            // удаления дерева.
            List<TariffTreeModifiedEvent> events = new ArrayList<>();
            // The events are gathered before deleteMtree runs, because the subtree must still
            // exist at that point. This builder is a separate instance from the one that performs
            // the delete below.
            new TariffTreeBuilder(getConnection())
                .getMtreeModifiedEvents(treeId, userId, events);

            TariffTreeBuilder tariffTreeBuilder = new TariffTreeBuilder(getConnection());
            String error = tariffTreeBuilder.deleteMtree(treeId, moduleId);
            // A non-blank error string aborts the call. It is thrown before the personal update
            // event is created and before any gathered event is queued.
            if (Utils.notBlankString(error))
                throw new BGException(error);

            tariffTreeBuilder
                .createPersonalTariffTreeUpdateEvent(
                                userId, -1, -1, treeId, context);

            // генерируем события модификации дерева, если удаление дерева прошло успешно.
            // запоминаем события в context.publishAfterCommit, что бы они обработались
            // уже после успешной транзакции удаления дерева.
            for (TariffTreeModifiedEvent event : events)
            {
                context.publishAfterCommit(event);
            }
        });
    }

    @Override
    public TariffGroup tariffGroupGet(int id)
        throws BGException
    {
        return tryReturn(() -> context.getDirectory(TariffGroup.class, 0).getDirectoryItem(id));
    }

    @Override
    public void tariffGroupDelete(int id)
           throws BGException
    {
        tryCall(() -> context.getDirectory(TariffGroup.class, 0).deleteDirectoryItem(id));
    }

    @Override
    public int tariffGroupUpdate(TariffGroup tariffGroup)
           throws BGException
    {
        return tryReturn(() -> context
            .newDirectory(TariffGroup.class, 0)
            .updateDirectoryItem(tariffGroup)
            .getId());
    }

    @Override
    public List<TariffGroup> tariffGroupList()
           throws BGException
    {
        return tryReturn(() -> context.newDirectory(TariffGroup.class, 0).directoryItems());
    }

    @Override
    public List<IdTitle> tariffGroupTitles()
           throws BGException
    {
        return tryReturn(() -> context.newDirectory(TariffGroup.class, 0).directoryItems().stream()
            .map(IdTitle::toIdTitle)
            .toList());
    }

    @Override
    public List<TariffVar> tariffVars(TariffVarType tariffVarType, List<Integer> tariffPlanIds) throws BGException
    {
        return tryReturn(() -> new TariffVarDao(getConnection()).list(tariffVarType, tariffPlanIds));
    }

    @Override
    public TariffVar tariffVarGet(int tariffVarId) throws BGException
    {
        return tryReturn(() -> new TariffVarDao(getConnection()).get(tariffVarId));
    }

    @Override
    public int tariffVarUpdate(TariffVar tariffVar) throws BGException
    {
        return tryReturn(() ->
        {
            int tariffVarId = new TariffVarDao(getConnection()).updateTariffVar(tariffVar);

            // Unlike the subtree events, this one goes through EventProcessor directly, not
            // through context.publishAfterCommit. It uses the id returned by the DAO, so a newly
            // inserted variable is announced under its new id.
            EventProcessor.getInstance().publish(new TariffVarModifiedEvent(tariffVarId));

            return tariffVarId;
        });
    }

    @Override
    public int tariffVarDelete(int tariffVarId) throws BGException
    {
        return tryReturn(() ->
        {
            // The variable's values are removed before the variable itself, so no values are left
            // behind under a deleted id.
            tariffVarValueDao.deleteTariffVarValues(tariffVarId);

            int result = new TariffVarDao(getConnection()).delete(tariffVarId);

            // The event carries the id that was asked for, whatever count the DAO delete returned.
            EventProcessor.getInstance().publish(new TariffVarModifiedEvent(tariffVarId));

            return result;
        });
    }

    @Override
    public List<IdTitle> tariffVarListItems(int moduleId, String varTypeCode) throws BGException
    {
        return tryReturn(() ->
        {
            List<IdTitle> result = new ArrayList<>();
            // Only the code "inet_option" triggers a lookup; any other code, including null,
            // yields an empty list. Putting the constant first keeps a null code from throwing.
            if ("inet_option".equals(varTypeCode))
            {
                // The module id is passed both as the query target and as its argument. Each value
                // in the returned map is cast to a list of IdTitle, and all of them are merged
                // into a single list.
                Map<String, Object> resultMap = EventProcessor.getInstance()
                    .doCrossComponentQuery(null, moduleId, "tariffVarListOptionItems", moduleId);

                if (!resultMap.isEmpty())
                    resultMap.values()
                        .forEach(items -> result.addAll((List<IdTitle>) items));
            }

            return result;
        });
    }

    @Override
    public SearchResult<TariffVarValue> tariffVarValues(int tariffVarId, Page page) throws BGException
    {
        return tryReturn(() ->
        {
            // Only the page is given here, so value results carry no sort keys, unlike the plan
            // search.
            SearchResult<TariffVarValue> searchResult = new SearchResult<>(page);

            tariffVarValueDao.searchTariffVarValue(searchResult, tariffVarId);

            return searchResult;
        });
    }

    @Override
    public void tariffVarValueSet(TariffVarValue tariffVarValue) throws BGException
    {
        tryCall(() ->
        {
            tariffVarValueDao.update(tariffVarValue);

            // Setting a value counts as a change to its variable, so the event carries the value's
            // variable id, not an id of the value.
            EventProcessor.getInstance().publish(new TariffVarModifiedEvent(tariffVarValue.getTariffVarId()));
        });
    }

    @Override
    public int tariffVarValueDelete(TariffVarValue tariffVarValue) throws BGException
    {
        return tryReturn(() ->
        {
            int result = tariffVarValueDao.deleteTariffVarValue(tariffVarValue);

            EventProcessor.getInstance().publish(new TariffVarModifiedEvent(tariffVarValue.getTariffVarId()));

            return result;
        });
    }

    //Метки для тарифов

    @Override
    public List<TariffLabelItem> getTariffLabelTreeItemList(int tariffPlanId) throws BGException
    {
        // These label methods call the manager directly; the lambda-based methods route through
        // tryCall or tryReturn instead.
        TariffLabelManager tariffLabelManager = new TariffLabelManager(getConnection());

        List<TariffLabelItem> tariffLabelItems = tariffLabelManager.getTariffLabelItemList();

        // Selection is marked only for a positive plan id. For example, with plan 5 linked to
        // labels {2, 7}, exactly the items with id 2 and 7 get selected=true and all others false.
        // With an id of 0 or less the flags are left as the manager returned them.
        if (tariffPlanId > 0)
        {
            Set<Integer> tariffLabelSet = tariffLabelManager.getTariffLabelIds(tariffPlanId);

            for (TariffLabelItem tariffLabelItem : tariffLabelItems)
                tariffLabelItem.setSelected(tariffLabelSet.contains(tariffLabelItem.getId()));
        }

        return tariffLabelItems;
    }

    @Override
    public void setTariffLabelTreeItemList(int tariffPlanId, List<TariffLabelItem> items) throws BGException
    {
        // Only the item ids are kept, so duplicate items collapse into one id. A null list becomes
        // an empty set, which is still passed on for the plan.
        Set<Integer> labelIds = new HashSet<>();
        if (items != null)
            for (TariffLabelItem tariffLabelItem : items)
                labelIds.add(tariffLabelItem.getId());
        tryCall(() -> new TariffLabelManager(getConnection()).setTariffLabelIds(tariffPlanId, labelIds));
    }

    @Override
    public Set<Integer> getTariffLabelIds(int tariffPlanId) throws BGException
    {
        return new TariffLabelManager(getConnection()).getTariffLabelIds(tariffPlanId);
    }

    @Override
    public int updateTariffLabelTreeItem(TariffLabelItem tariffLabelItem) throws BGException
    {
        new TariffLabelManager(getConnection()).updateTariffLabelTreeItem(tariffLabelItem);
        // The id is read after the update call, and -1 stands for a null item.
        return tariffLabelItem != null ? tariffLabelItem.getId() : -1;
    }

    @Override
    public void removeTariffLabelTreeItem(int tariffLabelItemId) throws BGException
    {
        new TariffLabelManager(getConnection()).removeTariffLabelItem(tariffLabelItemId);
    }

    @Override
    public List<TariffPlan> getTariffListByLabelId(int labelId) throws BGException
    {
        Set<Integer> tariffIds = new TariffLabelManager(getConnection())
            .getTariffIdsByLabelId(labelId);

        // With no plans under the label, an empty immutable list is returned and the service
        // lookup is skipped.
        if (tariffIds.isEmpty())
            return Collections.emptyList();

        List<TariffPlan> tariffs = new ArrayList<>();
        // Each plan is fetched through the registered TariffService, one call per id, in the set's
        // iteration order.
        TariffService tariffService = context.getService(TariffService.class, 0);
        for (Integer id : tariffIds)
            tariffs.add(tariffService.tariffPlanGet(id));

        return tariffs;
    }

    @Override
    public List<IdTitle> tariffModulesList() throws BGException
    {
        return tryReturn(() -> new TariffPlanDao(getConnection()).getModuleList());
    }
}
