/*
 * SOAP service that lists, saves and deletes contract removal rules.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractRemoveRule;

@WebService
public interface ContractRemoveRuleService {

    @WebMethod
    List<ContractRemoveRule> getContractRemoveRules() throws BGException;

    /**
     * One call handles the update of a whole ContractRemoveRule object.
     */
    @WebMethod
    void updateContractRemoveRule(@WebParam(name = "removeRule") ContractRemoveRule rule) throws BGException;

    /**
     * The rule to delete is identified only by its integer id.
     */
    @WebMethod
    void delete(@WebParam(name = "ruleId") int ruleId) throws BGException;
}
