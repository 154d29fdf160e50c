package ru.seltevo.bgbilling.kernel.contract.param.common.service;

import jakarta.jws.WebService;

/**
 * Прежний сервис параметров договоров; загрузчики (LoaderBase) получают его из контекста сервера.
 */
@WebService
public interface ContractParameterServiceOld
{
}
