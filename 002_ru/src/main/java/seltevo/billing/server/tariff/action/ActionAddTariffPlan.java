/*
 * Creates a tariff plan titled "New tariff plan", saves it through TariffPlanDao and writes the
 * stored plan into the response by its id.
 */
package seltevo.billing.server.tariff.action;

import seltevo.billing.server.tariff.action.base.ActionBase;

import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan;
import ru.seltevo.bgbilling.kernel.tariff.server.dao.TariffPlanDao;

public class ActionAddTariffPlan
    extends ActionBase
{
    @Override
    public void doAction()
        throws Exception
    {
        TariffPlan tariffPlan = new TariffPlan().setTitle("New tariff plan");

        // A missing "used" parameter defaults to 0, so the plan is unused unless the request
        // passes a positive value.
        int actual = getIntParameter("used", 0);

        tariffPlan.setUsed(actual > 0);

        new TariffPlanDao(con).update(tariffPlan);

        getTariffPlan(tariffPlan.getId());
    }
}
