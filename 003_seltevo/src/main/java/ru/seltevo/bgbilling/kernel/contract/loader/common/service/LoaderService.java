/*
 * Declares a JAX-WS web service with two operations: one lists contract patterns as id-title
 * pairs, and doUtil takes three strings and returns a string. Both can throw BGException.
 */
package ru.seltevo.bgbilling.kernel.contract.loader.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebService;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.model.IdTitle;

@WebService
public interface LoaderService {

    @WebMethod
    public List<IdTitle> getContractPatternList() throws BGException;

    @WebMethod
    public String doUtil(String uid, String encoding, String params) throws BGException;

}
