/*
 * Writes a "groups" element holding one id/title item for each enabled contract group returned by
 * ContractGroupDao.
 */
package seltevo.billing.server.contract.action;

import seltevo.billing.server.contract.action.base.ActionBase;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractGroup;
import ru.seltevo.bgbilling.kernel.contract.api.server.dao.ContractGroupDao;

@Deprecated
public class ActionListGroups extends ActionBase {

    @Override
    public void doAction() throws Exception {
        Element groupsElement = createElement(rootNode, "groups");
        for (ContractGroup group : new ContractGroupDao(con).getEnableGroupList()) {
            addListItem(groupsElement, group.getId(), group.getTitle());
        }
    }
}
