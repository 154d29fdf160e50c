/*
 * Keeps a deprecated endpoint with two read-only type trees, one built from payment types and one
 * from charge types. Each call opens its own DAO on getConnection() with fixed false flags.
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
    public PaymentTypeItem getPaymentTree(int editable)
        throws BGException
    {
        return tryReturn(() -> new PaymentTypeDao(getConnection()).getTree(editable, false));
    }

    @Override
    @Deprecated
    public PaymentTypeItem getChargeTree(int editable)
        throws BGException
    {
        // Both boolean flags are fixed to false, so this returns the non-payback charge tree with
        // no empty-root option.
        return tryReturn(() -> new ChargeTypeDao(getConnection()).getTree(editable, false, false));
    }
}
