/*
 * Writes each charge type returned by the DAO as an el node with id and title under a chargeTypes
 * element.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.ActionBase;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ChargeType;
import ru.seltevo.bgbilling.kernel.contract.balance.server.dao.ChargeTypeDao;

@Deprecated
public class ActionGetChargeTypes extends ActionBase {
    @Override
    public void doAction() throws Exception {
        int flag = getIntParameter("flag", -1);

        Element ptNode = createElement(rootNode, "chargeTypes");
        // A flag of -1, which is also the default when the parameter is missing, is passed as
        // null, so the DAO receives no flag value.
        for( ChargeType type : new ChargeTypeDao( con ).list( flag != -1 ? flag : null, 0, false ) ) {
            Element el = createElement(ptNode, "el");
            el.setAttribute("id", String.valueOf(type.getId()));
            el.setAttribute("title", type.getTitle());
        }
    }
}
