/*
 * Builds the XML for a contract's tariff plan assignment form. When an existing assignment id is
 * given, its plan, period, comment and position go into a "tariffPlan" element, and its plan id
 * becomes the default. A "tariffPlans" list of selectable plans is then filled. Without useFilter
 * the whole plan list is read. With useFilter a DAO query narrowed by the contract's labels,
 * person type and title is used instead. Both paths then apply the same in-loop filters for used
 * plans, module and the contract's tariff group.
 */
package seltevo.billing.server.contract.action;

import seltevo.billing.server.contract.action.base.ActionBase;

import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariff;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffGroup;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.tariff.ContractTariffDao;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.tariff.ContractTariffGroupDao;
import ru.seltevo.bgbilling.kernel.contract.label.server.dao.ContractLabelDao;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroup;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroupTariff;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan;
import ru.seltevo.bgbilling.kernel.tariff.server.dao.TariffGroupDao;
import ru.seltevo.bgbilling.kernel.tariff.server.dao.TariffPlanDao;
import ru.seltevo.common.TimeUtils;

public class ActionContractTariffPlan extends ActionBase {

    @Override
    public void doAction() throws Exception {
        // When the parameter is absent it becomes -1, so both -1 and 0 mean no existing assignment
        // is loaded. Any value below -1 is rejected.
        int id = getIntParameter("id", -1);
        if (id < -1)
            throw new BGIllegalArgumentException();

        // This stays 0 unless an assignment is loaded. It is handed to both list builders as
        // defaultID, the one plan that skips the filters.
        int tpid = 0;
        if (id > 0) {
            ContractTariffDao cptm = new ContractTariffDao(con);
            ContractTariff cpt = cptm.get(id);
            tpid = cpt.getTariffPlanId();

            Element tariffPlan = createElement(rootNode, "tariffPlan");
            tariffPlan.setAttribute("tpid", String.valueOf(tpid));
            tariffPlan.setAttribute("date1", TimeUtils.formatDate(cpt.getPeriod().getDateFrom()));
            tariffPlan.setAttribute("date2", TimeUtils.formatDate(cpt.getPeriod().getDateTo()));
            tariffPlan.setAttribute("comment", cpt.getComment());
            tariffPlan.setAttribute("pos", String.valueOf(cpt.getPosition()));
        }

        // A negative mid, including the default -1, turns off the module check in both list
        // builders.
        int moduleId = getIntParameter("mid", -1);
        boolean showUsed = getIntParameter("showUsed", 0) == 1; //To filter only the used tariff plans
        boolean useFilter = getIntParameter("useFilter", 0) == 1; //To filter by face, labels and title.
        boolean tariffGroupFilter = getIntParameter("tariffGroupFilter", 0) == 1; //To filter tariff plans by assigned tariff plan groups

        // The list element is created before the contract check, so with useFilter and no contract
        // the response still holds an empty "tariffPlans".
        Element plansElement = createElement(rootNode, "tariffPlans");
        if (!useFilter)
            listAvaliableTariffPlans(plansElement, tpid, showUsed, tariffGroupFilter, moduleId);
        else {
            // Labels, person type and title all come from the contract, so without one the
            // filtered list cannot be built and stays empty.
            if (getContractId() < 0)
                return;

            Contract contract = ContractDao.getContract(con, getContractId());
            List<Integer> contractLabelIds = new ContractLabelDao(con).getContractLabelIds(getContractId());
            listAvaliableTariffPlans(plansElement, tpid, showUsed, moduleId, contractLabelIds, contract.getPersonType(), contract.getTitle(), tariffGroupFilter);
        }
    }

    /**
     * Walks every plan from TariffPlanDao.list() and adds those that pass the used, module and
     * tariff group filters.
     */
    private void listAvaliableTariffPlans(Element element, int defaultID, boolean getUsed, boolean tariffGroupFilter, int moduleId) throws Exception {
        TariffPlanDao planManager = new TariffPlanDao(con);
        TariffGroupDao tgd = new TariffGroupDao(con);
        for (TariffPlan plan : planManager.list()) {
            // The default plan is added before any filter runs, so a contract's current plan stays
            // selectable even if it is unused, lacks the module or is outside the contract's
            // group.
            if (plan.getId() == defaultID) {
                addListItem(element, plan.getId(), plan.getTitle());
            } else {
                if (getUsed && !plan.isUsed()) {
                    continue;
                }
                // Because the moduleId test comes second, usesModule is still called when mid is
                // -1, but its result is then ignored. For example, mid=-1 makes the whole
                // condition false, so nothing is skipped here.
                if (!planManager.usesModule(plan.getId(), moduleId)  && moduleId >= 0) {
                    continue;
                }
                if(tariffGroupFilter && !isPlanInContractTariffGroup(plan, tgd)) {
                    continue;
                }
                addListItem(element, plan.getId(), plan.getTitle());
            }
        }
    }

    /**
     * Same filtering as the unfiltered variant, but over the plans returned by getTariffPlanList
     * for the default id, the contract's label ids, person type and title.
     */
    private void listAvaliableTariffPlans(Element element, int defaultID, boolean getUsed, int moduleId, List<Integer> contracLabelIds, int face, String title,
            boolean tariffGroupFilter) throws Exception {
        TariffPlanDao planManager = new TariffPlanDao(con);
        TariffGroupDao tgd = new TariffGroupDao(con);

        for (TariffPlan plan : planManager.getTariffPlanList(defaultID, contracLabelIds, face, title)) {
            if (plan.getId() == defaultID) {
                addListItem(element, plan.getId(), plan.getTitle());
            } else {
                if (getUsed && !plan.isUsed()) {
                    continue;
                }
                if (!planManager.usesModule(plan.getId(), moduleId) && moduleId >= 0) {
                    continue;
                }
                if(tariffGroupFilter && !isPlanInContractTariffGroup(plan, tgd)) {
                    continue;
                }

                addListItem(element, plan.getId(), plan.getTitle());
            }
        }
    }

    /**
     * Reads the contract's tariff group on each call, so it queries again for every plan checked.
     * It returns true only if the plan is an entry of that group whose date range contains the
     * current moment. It returns false when the contract has no group.
     */
    private boolean isPlanInContractTariffGroup(TariffPlan plan, TariffGroupDao tgd) throws Exception {
        boolean result = false;
        // The current moment is taken once per call and used for every group entry's date range
        // test.
        Date dt = new Date();
        ContractTariffGroup ctg = new ContractTariffGroupDao(con).get(getContractId());
        if(ctg != null) {
            TariffGroup  tg = tgd.getTariffGroupById(ctg.getTariffGroupId());
            List<TariffGroupTariff> tariffGroupItems = tg.getPlanList();
            for(TariffGroupTariff t: tariffGroupItems) {
                // The loop stops at the first entry that matches both the date range and the plan
                // id.
                if(TimeUtils.dateInRange(dt, t.getDate1(), t.getDate2()) && t.getId() == plan.getId()) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

}
