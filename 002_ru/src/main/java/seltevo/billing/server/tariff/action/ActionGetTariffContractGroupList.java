/*
 * Writes every enabled contract group as a list item under a "groups" element, carrying the
 * group's id and title in the order the DAO returns them.
 */
package seltevo.billing.server.tariff.action;

import seltevo.billing.server.tariff.action.base.ActionBase;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractGroup;
import ru.seltevo.bgbilling.kernel.contract.api.server.dao.ContractGroupDao;

public class ActionGetTariffContractGroupList
    extends ActionBase
{
    @Override
    public void doAction()
        throws Exception
    {
        // The element is created even when no group is enabled, which yields an empty list.
        Element groupsElement = createElement(rootNode, "groups");
        for (ContractGroup contractGroup : new ContractGroupDao(con).getEnableGroupList())
            addListItem(groupsElement, contractGroup.getId(), contractGroup.getTitle());
    }
}
