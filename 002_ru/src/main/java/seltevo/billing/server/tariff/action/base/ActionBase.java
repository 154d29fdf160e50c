/*
 * Gives tariff actions a shared helper that looks up one tariff plan by id. It writes the plan as
 * a "tariffPlan" element of the response, with its fields and its tree id as attributes, and
 * splits its config text into lines under a nested "config" element.
 */
package seltevo.billing.server.tariff.action.base;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan;
import ru.seltevo.bgbilling.kernel.tariff.server.dao.TariffPlanDao;

public abstract class ActionBase
    extends seltevo.billing.server.ActionBase
{
    protected void getTariffPlan( int id )
        throws Exception
    {
        TariffPlanDao tpm = new TariffPlanDao(con);

        TariffPlan tariffPlan = tpm.get(id);

        // An unknown id writes nothing, so the response then has no tariffPlan element.
        if (tariffPlan != null)
        {
            int treeId = tpm.getTariffPlanTreeId(tariffPlan.getId());

            Element item = createElement(rootNode, "tariffPlan");
            item.setAttribute("id", String.valueOf(tariffPlan.getId()));
            item.setAttribute("title", tariffPlan.getTitle());
            item.setAttribute("titleWeb", tariffPlan.isUseTitleInWeb() ?  tariffPlan.getTitle() : tariffPlan.getTitleWeb());
            item.setAttribute("tree_id", String.valueOf(treeId));
            // Boolean flags are written as the strings "1" and "0".
            item.setAttribute("used", tariffPlan.isUsed() ? "1" : "0");
            item.setAttribute("useTitleInWeb", tariffPlan.isUseTitleInWeb() ? "1" : "0");
            item.setAttribute("face", String.valueOf(tariffPlan.getFilterFace()));
            item.setAttribute("mask", tariffPlan.getFilterMask());
            item.setAttribute("comment", tariffPlan.getComment());
            item.setAttribute("description", tariffPlan.getDescription());

            stringToLines(createElement(item, "config"), tariffPlan.getConfig());
        }
	}
}
