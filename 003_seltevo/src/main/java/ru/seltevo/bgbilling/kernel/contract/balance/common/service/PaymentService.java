/*
 * Declares the SOAP contract for contract payments, their payment types and the PaymentInfo
 * records looked up by payment id. No method here carries @WebMethod. JAX-WS still publishes every
 * method of a @WebService interface, using the Java method name as the operation name, so renaming
 * a method renames the operation. IdTitle is listed in @XmlSeeAlso so that JAXB binds it for
 * paymentTypeTitles.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service;

import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Payment;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentInfo;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentType;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentTypeItem;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.SearchResult;

@WebService
@XmlSeeAlso({IdTitle.class})
public interface PaymentService
{
    Payment paymentGet( @WebParam(name = "paymentId") int paymentId ) throws BGException;

    SearchResult<Payment> paymentList( @WebParam(name = "contractId") int contractId, @WebParam(name = "period") Period period, @WebParam(name = "members") int members )
            throws BGException;

    int paymentDelete( @WebParam(name = "contractId") int contractId, @WebParam(name = "paymentId") int paymentId ) throws BGException;

    // Besides the payment, the caller sends a distribution string as a separate element. The
    // result is a list of integers rather than the single int that the other update methods
    // return.
    List<Integer> paymentUpdate( @WebParam(name = "payment") Payment payment, @WebParam(name = "distribution") String distribution ) throws BGException;

    PaymentType paymentTypeGet( @WebParam(name = "paymentTypeId") int paymentTypeId ) throws BGException;

    // Both filters are boxed, so a caller can omit either one and it arrives as null.
    // paymentTypeTree instead takes primitives, which always carry a value.
    List<PaymentType> paymentTypeList( @WebParam(name = "editable") Integer editable, @WebParam(name = "type") Integer type ) throws BGException;

    PaymentTypeItem paymentTypeTree( @WebParam(name = "editable") int editable, @WebParam(name = "showEmptyRoot") boolean showEmptyRoot ) throws BGException;

    int paymentTypeUpdate( @WebParam(name = "paymentType") PaymentType paymentType ) throws BGException;

    int paymentTypeDelete( @WebParam(name = "paymentTypeId") int paymentTypeId ) throws BGException;

    void paymentTypeMove( @WebParam(name = "paymentTypeId") int paymentTypeId, @WebParam(name = "idList") List<Integer> target ) throws BGException;

    List<IdTitle> paymentTypeTitles() throws BGException;

    PaymentInfo paymentInfoByPaymentId(@WebParam(name = "paymentId") int paymentId) throws BGException;
    List<PaymentInfo> paymentInfoByPaymentIds(@WebParam(name = "paymentIds") List<Integer> ids) throws BGException;
    void updatePaymentInfo( @WebParam(name = "paymentInfo") PaymentInfo paymentInfo ) throws BGException;
    void deletePaymentInfo( @WebParam(name = "paymentInfoId") int contractId ) throws BGException;
}
