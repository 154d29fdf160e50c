/*
 * Declares the SOAP contract for contract reserves: listing them for a period, saving, closing,
 * returning a BigDecimal amount for a contract, and maintaining reserve types. Like
 * PaymentService, it relies on JAX-WS publishing every method of the @WebService interface without
 * @WebMethod.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service;

import jakarta.jws.WebParam;
import jakarta.jws.WebService;

import java.math.BigDecimal;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Reserve;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ReserveType;
import ru.seltevo.common.model.Period;

@WebService
public interface ReserveService
{
    List<Reserve> reserveList( @WebParam(name = "contractId") int contractId, @WebParam(name = "period") Period period,
            @WebParam(name = "reserveMembers") int reserveMembers ) throws BGException;

    int updateReserve( @WebParam(name = "reserve") Reserve reserve ) throws BGException;

    void closeReserve( @WebParam(name = "reserveId") int reserveId ) throws BGException;

    BigDecimal reserveSum( @WebParam(name = "contractId") int contractId ) throws BGException;

    /**
     * The request element is named id, not reserveTypeId, so clients must send it under that name.
     */
    ReserveType reserveTypeGet( @WebParam(name = "id") int reserveTypeId ) throws BGException;

    List<ReserveType> reserveTypeList( @WebParam(name = "used") boolean used ) throws BGException;

    int reserveTypeUpdate( @WebParam(name = "reserveType") ReserveType reserveType ) throws BGException;

    int reserveTypeDelete( @WebParam(name = "reserveTypeId") int reserveTypeId ) throws BGException;
}
