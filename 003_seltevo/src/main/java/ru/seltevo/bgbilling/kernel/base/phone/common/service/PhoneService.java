package ru.seltevo.bgbilling.kernel.base.phone.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;

import ru.seltevo.bgbilling.common.BGException;

/**
 * SOAP service interface. Each web method can fail with BGException, and a client should expect
 * that fault on any call.
 */
@WebService
public interface PhoneService {
    /**
     * Выгружает список префиксов и их стоимостей.
     * @param costMapId - id экспортируемой стоимостной карты.
     * @param code - код формата выгрузки.
     * @return выгруженные данные.
     */
    @WebMethod
    String exportCostMap(@WebParam(name = "costMapId") int costMapId, @WebParam(name = "code") String code) throws BGException;
}
