/*
 * Deprecated web service that returns the payment type tree and the charge type tree for a given
 * editable value. Each method builds a DAO on the service connection inside tryReturn and returns
 * the DAO's tree unchanged.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.server.service;

import jakarta.jws.WebService;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentTypeItem;
import ru.seltevo.bgbilling.kernel.contract.balance.common.service.PaymentAndChargeService;
import ru.seltevo.bgbilling.kernel.contract.balance.server.dao.ChargeTypeDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.dao.PaymentTypeDao;

@Deprecated
@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.contract.balance.common.service.PaymentAndChargeService")
public class PaymentAndChargeServiceImpl
    extends AbstractService
    implements PaymentAndChargeService
{

    @Override
    @Deprecated
    public PaymentTypeItem getPaymentTree(int editable) throws BGException {
        return tryReturn(() -> new PaymentTypeDao(getConnection()).getTree(editable, false));
    }

    @Override
    @Deprecated
    public PaymentTypeItem getChargeTree(int editable) throws BGException {
        // The charge tree is built with both flags false, so it is never the payback tree and
        // never requests the empty root.
        return tryReturn(() -> new ChargeTypeDao(getConnection()).getTree(editable, false, false));
    }

}
