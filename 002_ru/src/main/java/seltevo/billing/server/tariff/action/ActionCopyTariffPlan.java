/*
 * Copies the tariff plan named by the "tpid" request parameter and writes the copy, found by the
 * id that copyTariffPlan returns, into the response.
 */
package seltevo.billing.server.tariff.action;

import seltevo.billing.server.tariff.action.base.ActionBase;

import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.kernel.tariff.server.dao.TariffPlanDao;

public class ActionCopyTariffPlan
    extends ActionBase
{
    @Override
    public void doAction()
        throws Exception
    {
        int tpid = getIntParameter("tpid", -1);

        // A missing parameter defaults to -1, so both missing and negative ids are rejected before
        // any database work.
        if (tpid < 0)
            throw new BGIllegalArgumentException();

        getTariffPlan(new TariffPlanDao(con).copyTariffPlan(tpid));
    }
}
