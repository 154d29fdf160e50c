/*
 * SOAP endpoint contract for reference-data operations: a version query per item class and module,
 * address deletions, and list, get, update and delete operations for tariff option groups and
 * contract comment patterns. Each operation reports failure as BGException.
 */
package ru.seltevo.bgbilling.kernel.directory.api.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.ContractCommentPattern;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.TariffOptionGroup;
import ru.seltevo.common.model.Id;
import ru.seltevo.common.model.IdTitle;

@WebService
@XmlSeeAlso(IdTitle.class)
public interface DirectoryService
{
    @WebMethod
    long getVersion(@WebParam(name = "directoryItemClass") Class<? extends Id> directoryItemClass,
                    @WebParam(name = "moduleId") int moduleId) throws BGException;

    @WebMethod
    void addressHouseDelete(@WebParam(name = "id") int id) throws BGException;

    @WebMethod
    void addressDirectoryDelete(@WebParam(name = "id") int id,
                                @WebParam(name = "mode") int mode,
                                @WebParam(name = "flag") String flag) throws BGException;

    @WebMethod
    List<TariffOptionGroup> tariffOptionGroupList() throws BGException;

    /**
     * Tariff option groups are addressed by String ids here, while contract comment patterns use
     * int ids.
     */
    @WebMethod
    TariffOptionGroup tariffOptionGroupGet(@WebParam(name = "id") String id) throws BGException;

    @WebMethod
    void tariffOptionGroupUpdate(@WebParam(name = "tariffOptionGroup") TariffOptionGroup tariffOptionGroup) throws BGException;

    @WebMethod
    void tariffOptionGroupDelete(@WebParam(name = "id") String id) throws BGException;

    @WebMethod
    String contractGroupTable(@WebParam(name = "calcContracts") boolean calcContracts) throws BGException;

    @WebMethod
    List<ContractCommentPattern> contractCommentPatternList() throws BGException;

    @WebMethod
    void contractCommentPatternUpdate(@WebParam(name = "contractCommentPattern") ContractCommentPattern contractCommentPattern) throws BGException;

    /**
     * The XML element for the id is named contractCommentPatternId rather than id as in the other
     * delete operations, so clients must send that name.
     */
    @WebMethod
    void contractCommentPatternDelete(@WebParam(name = "contractCommentPatternId") int id) throws BGException;
}
