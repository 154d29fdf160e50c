/*
 * Serves the contract label tree as a web service endpoint, passing every read and write to a
 * ContractLabelDao obtained from the service connection. The tree list can mark which labels one
 * contract carries, or be cut down to the labels a user's role permits. Writes that change a
 * contract's labels publish a ContractModifiedEvent after commit. Most calls run inside the
 * inherited tryReturn or tryCall wrappers.
 */
package ru.seltevo.bgbilling.kernel.contract.label.server.service;

import jakarta.jws.WebService;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.security.server.PermissionOfRoles;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.contract.api.common.event.ContractModifiedEvent;
import ru.seltevo.bgbilling.kernel.contract.label.common.bean.ContractLabelItem;
import ru.seltevo.bgbilling.kernel.contract.label.common.bean.ContractLabelType;
import ru.seltevo.bgbilling.kernel.contract.label.common.service.ContractLabelService;
import ru.seltevo.bgbilling.kernel.contract.label.server.dao.ContractLabelDao;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.module.common.bean.Role;
import ru.seltevo.common.Utils;

@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.contract.label.common.service.ContractLabelService")
public class ContractLabelServiceImpl extends AbstractService implements ContractLabelService
{
    /**
     * DAO shared by all methods; it is read only through getContractLabelDao.
     */
    private ContractLabelDao contractLabelDao;

    @Override
    public List<ContractLabelItem> getContractLabelTreeItemList(int contractId, boolean calcCount) throws BGException
    {
        return tryReturn(() -> {
            List<ContractLabelItem> contractLabelItems = getContractLabelDao().getContractLabelItemList(calcCount);
            // With contractId zero or negative, no selection flags are set and items keep the
            // values the DAO gave them.
            if (contractId > 0)
            {
                List<Integer> contractLabelSet = getContractLabelDao().getContractLabelIds(contractId);
                for (ContractLabelItem contractLabelItem : contractLabelItems)
                {
                    contractLabelItem.setSelected(contractLabelSet.contains(contractLabelItem.getId()));
                }
            }
            // Sorting relies on the natural ordering of ContractLabelItem, after selection flags
            // are set.
            Collections.sort(contractLabelItems);

            return contractLabelItems;
        });
    }

    @Override
    public List<ContractLabelItem> getContractLabelTreeItemListForUser(int userId) throws BGException
    {
        List<ContractLabelItem> contractLabelItems = getContractLabelDao().getContractLabelItemList(false);
        // With no role for the user, or no labels in any of the role's permission kits, the full
        // unfiltered list is returned.
        Role role = PermissionOfRoles.getRoleByUserId(userId).orElse(null);

        if (role == null)
        {
           return contractLabelItems;
        }
        Set<Integer> labelsOfContract = new HashSet<>();

        role.getPermissionKits()
                .forEach(kit -> {
                    if (kit.getContractLabels() != null)
                    {
                        labelsOfContract.addAll(kit.getContractLabels()) ;
                    }
                });

        if (Utils.isEmptyCollection(labelsOfContract))
        {
            return contractLabelItems;
        }

        // Removes only LABEL_ITEM and GROUP_ITEM entries that are not permitted and are not roots;
        // entries of any other type stay. Example: permitted {5}, item 7 of type LABEL_ITEM with
        // parent 3 is removed, item 5 stays, and any item with parent -1 stays.
        contractLabelItems.removeIf((l) -> {
            if (labelsOfContract.contains(l.getId())) // Если содержится в наборе разрешений
            {
                return false;
            }

            if (l.getParentId() < 0) // Если лейбл корень
            {
                return false;
            }

            if (l.getContractLabelType().equals(ContractLabelType.LABEL_ITEM) || l.getContractLabelType().equals(ContractLabelType.GROUP_ITEM)) // Если метка или элемент группы
            {
                return true;
            }

            return false;
        });

        // Убираем пустые категории
        contractLabelItems.removeIf(labelItem -> {
            if (labelItem.getId() == 100) // Категорию с id 100 не трогаем
            {
                return false;
            }
            if (! labelItem.getContractLabelType().equals(ContractLabelType.LABEL)) // Если не категория, не трогаем
            {
                return false;
            }
            // Emptiness is judged against the list as it stands after the permission filter above.
            if (checkEmptyCategory(labelItem, contractLabelItems))
            {
                return true;
            }
            
            return false;
        });

        return contractLabelItems;
    }

    private boolean checkEmptyCategory (ContractLabelItem category, List<ContractLabelItem> contractLabels)
    {
        // Returns true when no item in the list has this category's id as its parent, so a
        // category with at least one remaining child is kept.
        return contractLabels.stream()
                .filter(l -> l.getParentId() == category.getId())
                .findAny()
                .isEmpty();
    }

    @Override
    public List<Integer> getContractLabelIds(int contractId) throws BGException
    {
        return tryReturn(() -> getContractLabelDao().getContractLabelIds(contractId));
    }

    @Override
    public void setContractLabelIds(int contractId, List<Integer> contractLabelsIds) throws BGException
    {
        tryCall(() -> {
            getContractLabelDao().setContractLabelIds(contractId, contractLabelsIds);
            // Published after commit, so listeners are told of the change only once the new label
            // ids are stored.
            EventProcessor.getInstance()
                    .publishAfterCommit(new ContractModifiedEvent(userId, contractId));
        });
    }

    @Override
    public void setContractLabelTreeItemList(int contractId, List<ContractLabelItem> items) throws BGException
    {
        // A null list leaves the contract's labels unchanged and publishes no event.
        if (items != null)
        {
            tryCall(() -> {
                // Stores the id list built from the given items, then publishes the same event as
                // setContractLabelIds.
                getContractLabelDao().setContractLabelIds(contractId, Utils.toIdList(items));
                EventProcessor.getInstance()
                        .publishAfterCommit(new ContractModifiedEvent(userId, contractId));
            });
        }
    }

    @Override
    public int updateContractLabelTreeItem(ContractLabelItem contractLabelItem) throws BGException
    {
        // A null item fails here, before the DAO call and outside the tryReturn wrapper.
        Objects.requireNonNull(contractLabelItem);
        return tryReturn(() -> {
            getContractLabelDao().updateContractLabelTreeItem(contractLabelItem);
            // The id is read from the item after the DAO update has run.
            return contractLabelItem.getId();
        });
    }

    @Override
    public void updateContractLabelTreeItems(List<ContractLabelItem> items) throws BGException
    {
        tryCall(() -> {
            // A null or empty list makes this a no-op; otherwise items are updated one by one in
            // list order.
            if (Utils.notEmptyCollection(items))
            {
                for (ContractLabelItem item : items)
                {
                    getContractLabelDao().updateContractLabelTreeItem(item);
                }
            }
        });
    }

    @Override
    public void removeContractLabelTreeItem(int contractLabelItemId) throws BGException
    {
        tryCall(() -> getContractLabelDao().removeContractLabelItem(contractLabelItemId));
    }

    @Override
    public ContractLabelItem getContractLabelTree() throws BGException
    {
        return tryReturn(() -> getContractLabelDao().getTree());
    }

    @Override
    public void syncLabelAndGroupDirectory() throws BGException
    {
        tryCall(() -> getContractLabelDao().syncLabelAndGroupDirectory());
    }

    @Override
    public void syncLabelAndGroupContract(int contractId) throws BGException
    {
        getContractLabelDao().syncLabelAndGroupContract(contractId);
    }

    @Override
    public int getContractCountByLabel(int labelId) throws BGException
    {
        return tryReturn(() -> getContractLabelDao().getContractCountByLabel(labelId));
    }

    private ContractLabelDao getContractLabelDao()
    {
        // Builds a ContractLabelDao over getConnection() and assigns it to contractLabelDao.
        return Optional.ofNullable(contractLabelDao).orElse(contractLabelDao = new ContractLabelDao(getConnection()));
    }
}
