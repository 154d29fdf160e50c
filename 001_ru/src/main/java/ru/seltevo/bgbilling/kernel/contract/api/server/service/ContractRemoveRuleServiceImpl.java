/*
 * Exposes contract remove rules as a web service. Listing, saving and deleting each go through one
 * ContractRemoveRuleDao and are wrapped in tryReturn or tryCall from AbstractService.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.service;

import jakarta.annotation.PostConstruct;
import jakarta.jws.WebService;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractRemoveRule;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractRemoveRuleService;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractRemoveRuleDao;

@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractRemoveRuleService")
public class ContractRemoveRuleServiceImpl
    extends AbstractService
    implements ContractRemoveRuleService
{
    /**
     * Built in init on the service connection after construction; every method depends on it
     * having been set.
     */
    private ContractRemoveRuleDao contractRemoveRuleDao;

    @PostConstruct
    public void init() {
        contractRemoveRuleDao = new ContractRemoveRuleDao(getConnection());
    }

    @Override
    public List<ContractRemoveRule> getContractRemoveRules()
        throws BGException
    {
        return tryReturn(() -> contractRemoveRuleDao.list("",""));
    }

    @Override
    public void updateContractRemoveRule(ContractRemoveRule removeRule)
        throws BGException
    {
        tryCall(() -> contractRemoveRuleDao.update(removeRule));
    }

    @Override
    public void delete(int ruleId)
        throws BGException
    {
        tryCall(() -> contractRemoveRuleDao.delete(ruleId));
    }
}
