/*
 * Builds a contract group from request parameters and rejects it when the title is missing or the
 * id falls outside 0 to 62. Otherwise it saves the group through the DAO, queues a modification
 * event for after the commit, and asks the label service to resync labels with the group
 * directory.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.admin.action.base.ActionBase;

import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractGroup;
import ru.seltevo.bgbilling.kernel.contract.api.common.event.ContractGroupModifiedEvent;
import ru.seltevo.bgbilling.kernel.contract.api.server.dao.ContractGroupDao;
import ru.seltevo.bgbilling.kernel.contract.label.common.service.ContractLabelService;

@Deprecated
public class ActionUpdateContractGroup extends ActionBase {

    @Override
    public void doAction() throws Exception {
        // Enabled is true only when enable equals 1, so it defaults to false; editable defaults to
        // 1 and is therefore true when that parameter is absent.
        ContractGroup contractGroup = new ContractGroup()
                .setId(getIntParameter("id", -1))
                .setTitle(getParameter("title"))
                .setEnabled(getIntParameter("enable", 0) == 1)
                .setEditable(getIntParameter("editable", 1) == 1)
                .setComment(getParameter("comment"));

        // The default id of -1 fails this check, so a request with no id is rejected.
        if (contractGroup.getTitle() == null || contractGroup.getId() < 0 || contractGroup.getId() > 62) {
            throw new BGIllegalArgumentException();
        }
        new ContractGroupDao( con ).update( contractGroup );

        context.publishAfterCommit( new ContractGroupModifiedEvent(0, userId, null, null) );
        context.getService( ContractLabelService.class, 0 ).syncLabelAndGroupDirectory();
    }
}
