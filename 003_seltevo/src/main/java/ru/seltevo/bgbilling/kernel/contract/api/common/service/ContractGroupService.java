package ru.seltevo.bgbilling.kernel.contract.api.common.service;

import jakarta.jws.WebParam;
import jakarta.jws.WebService;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractGroup;

/**
 * Web service for contract groups. Create and update share one entry point, chosen by the id.
 */
@WebService
public interface ContractGroupService {

    /**
     * Обновляет группу контрактов {@link ContractGroup}, если {@link ContractGroup#getId()} > 0.
     * Если {@link ContractGroup#getId()} <= 0, создаёт новую группу контрактов на основе данного объекта.
     */
    void contractGroupUpdate(@WebParam(name = "contractGroup") ContractGroup contractGroup) throws BGException;
}
