/*
 * Declares the SOAP contract for reading, listing, deleting and saving charges and paybacks on
 * contracts, and for maintaining the charge type catalogue both as a flat list and as a tree of
 * PaymentTypeItem nodes. Each method carries @WebMethod and declares BGException, so server
 * failures reach the caller as faults of that type. The @WebParam names are the element names in
 * the XML request. Renaming one changes the wire format for existing clients even though the Java
 * code still compiles.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.ws.RequestWrapper;
import jakarta.xml.ws.ResponseWrapper;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Charge;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ChargeType;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentTypeItem;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.SearchResult;

@WebService
@XmlSeeAlso(ChargeType.class)
public interface ChargeService
{
    @WebMethod
    Charge chargeGet( @WebParam(name = "chargeId") int chargeId ) throws BGException;

    @WebMethod
    SearchResult<Charge> chargeList( @WebParam(name = "contractId") int contractId, @WebParam(name = "type") int type,
            @WebParam(name = "period") Period period, @WebParam(name = "members") int members ) throws BGException;

    /**
     * WSDL operation names must be unique, so this one-argument overload is published as
     * chargeDeleteById with its own request and response wrapper classes. Without these three
     * annotations it would collide with the two-argument chargeDelete below.
     */
    @RequestWrapper(className = "ru.seltevo.bgbilling.kernel.contract.balance.common.jaxws.ChargeDeleteByIdRequest")
    @ResponseWrapper(className = "ru.seltevo.bgbilling.kernel.contract.balance.common.jaxws.ChargeDeleteByIdResponse")
    @WebMethod(operationName = "chargeDeleteById")
    int chargeDelete( @WebParam(name = "chargeId") int chargeId ) throws BGException;

    @WebMethod
    int chargeDelete( @WebParam(name = "contractId") int contractId, @WebParam(name = "chargeId") int chargeId ) throws BGException;

    @WebMethod
    int chargeUpdate( @WebParam(name = "charge") Charge charge ) throws BGException;

    @WebMethod
    SearchResult<Charge> paybackList( @WebParam(name = "contractId") int contractId, @WebParam(name = "type") int type,
            @WebParam(name = "period") Period period, @WebParam(name = "members") int members ) throws BGException;

    @WebMethod
    ChargeType chargeTypeGet( @WebParam(name = "chargeTypeId") int chargeTypeId ) throws BGException;

    @WebMethod
    List<ChargeType> chargeTypeList( @WebParam(name = "editable") Integer editable, @WebParam(name = "type") Integer type, @WebParam(name = "isPayback") Boolean isPayback )
            throws BGException;

    @WebMethod
    PaymentTypeItem chargeTypeTree( @WebParam(name = "editable") int editable, @WebParam(name = "isPayback") boolean isPayback,
            @WebParam(name = "showEmptyRoot") boolean showEmptyRoot ) throws BGException;

    /**
     * The list travels under the element name idList, not target.
     */
    @WebMethod
    void chargeTypeMove( @WebParam(name = "chargeTypeId") int chargeTypeId, @WebParam(name = "idList") List<Integer> target ) throws BGException;

    @WebMethod
    int chargeTypeUpdate( @WebParam(name = "chargeType") ChargeType chargeType ) throws BGException;

    @WebMethod
    int chargeTypeDelete( @WebParam(name = "chargeTypeId") int chargeTypeId ) throws BGException;
}
