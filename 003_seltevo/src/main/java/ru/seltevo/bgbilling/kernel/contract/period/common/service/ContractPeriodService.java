package ru.seltevo.bgbilling.kernel.contract.period.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.period.common.bean.ContractPeriod;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

/**
 * ContractPeriod is listed so JAXB can bind it as the element type of the generic SearchResult.
 */
@WebService
@XmlSeeAlso({ContractPeriod.class})
public interface ContractPeriodService {

    /**
     * Поиск сохраненных периодов по договору.
     *
     * @param contractId Ид. договора.
     * @param sort       Поле и направление сортировки.
     * @param page       Страница.
     * @return Результат поиска.
     * @throws BGException При возникновении ошибки.
     */
    @WebMethod
    SearchResult<ContractPeriod> contractPeriodSearch(@WebParam(name = "contractId") int contractId,
                                                      @WebParam(name = "sort") String[] sort,
                                                      @WebParam(name = "page") Page page)
            throws BGException;

    /**
     * Получение сохраненного периода.
     *
     * @param id Ид. получаемого периода.
     * @return Объект периода.
     * @throws BGException При возникновении ошибки.
     */
    @WebMethod
    ContractPeriod contractPeriodGet(@WebParam(name = "id") int id)
            throws BGException;

    /**
     * Обновление сохраненного периода.
     *
     * @param contractPeriod Новая информация.
     * @return Обновленный объект.
     * @throws BGException При возникновении ошибки.
     */
    @WebMethod
    ContractPeriod contractPeriodUpdate(@WebParam(name = "contractPeriod") ContractPeriod contractPeriod) throws BGException;

    /**
     * Удаление сохраненного периода.
     *
     * @param id Ид. удаляемого периода.
     * @return Признак того, что объект был удален.
     * @throws BGException При возникновении ошибки.
     */
    @WebMethod
    boolean contractPeriodDelete(@WebParam(name = "id") int id)
            throws BGException;
}
