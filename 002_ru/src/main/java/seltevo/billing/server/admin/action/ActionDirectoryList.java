/*
 * Fills a list element under the response root with id/title pairs from one of four payment or
 * charge type directories, chosen by the dir request parameter. Both DAOs are built on the
 * action's shared connection before the choice is made.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.admin.action.base.ActionBase;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.kernel.contract.balance.server.dao.ChargeTypeDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.dao.PaymentTypeDao;
import ru.seltevo.common.model.IdTitle;

@Deprecated
public class ActionDirectoryList extends ActionBase {
    @Override
    public void doAction() throws Exception {
        String dir = getParameter("dir", "");

        Element list = createElement(rootNode, "list");

        List<IdTitle> selectList = new ArrayList<>();

        ChargeTypeDao chargeTypeDao = new ChargeTypeDao( con );
        PaymentTypeDao paymentTypeDao = new PaymentTypeDao( con );

        // A missing or unrecognised dir value matches no case, so the list element is sent back
        // empty and no error is raised.
        switch (dir) {
            case "contract_payment_types": {
                selectList.addAll(paymentTypeDao.directoryItems() );
                break;
            }
            case "contract_charge_types": {
                selectList.addAll( chargeTypeDao.directoryItems() );
                break;
            }

            case "unedit_contract_payment_types": {
                selectList.addAll(paymentTypeDao.list( 1, 0 ));
                break;
            }
            case "unedit_contract_charge_types": {
                selectList.addAll(chargeTypeDao.list( 1, 0, false ));
                break;
            }
        }

        // Items are written in the order the DAO returned them.
        for( IdTitle entry : selectList ) {
            addListItem(list, entry.getId(), entry.getTitle());
        }
    }
}
