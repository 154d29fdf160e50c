/*
 * SOAP service for contract cards: it lists a contract's cards, exports one as a file, and returns
 * a card's XML or its XSL by key.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.ws.soap.MTOM;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.dto.FileDto;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractCard;

/**
 * MTOM lets the binary content of the FileDto returned by contractCardExport travel as an
 * attachment instead of inline base64 text.
 */
@MTOM
@WebService
public interface ContractCardService {

    @WebMethod
    List<ContractCard> contractCardList(@WebParam(name = "contractId") int contractId) throws BGException;

    @WebMethod
    FileDto contractCardExport(@WebParam(name = "contractId") int contractId, @WebParam(name = "contractCardId") String contractCardId) throws BGException;

    /**
     * The card is chosen by contractCardKey here, while contractCardExport takes a contractCardId.
     */
    @WebMethod
    String contractCardXml(@WebParam(name = "contractId") int contractId, @WebParam(name = "contractCardKey") String contractCardKey, @WebParam(name = "contentType") String contentType) throws BGException;

    @WebMethod
    String contractCardXsl(String contractCardKey) throws BGException;
}
