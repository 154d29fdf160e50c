/*
 * JAX-WS contract for search modules. It offers a paged search keyed by a contract id passed as a
 * String, which returns a SearchResult of SearchModule beans, plus update by bean and delete by
 * module id.
 */
package ru.seltevo.bgbilling.kernel.search.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.search.common.bean.SearchModule;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

@WebService
public interface SearchService {

    @WebMethod
    public SearchResult<SearchModule> searchModules(
            @WebParam(name = "contractId")  String contractId,
            @WebParam(name = "page")  Page page) throws BGException;

    @WebMethod
    void searchModuleUpdate(
            @WebParam(name = "searchModule")  SearchModule searchModule) throws BGException;

    @WebMethod
    void searchModuleDelete(
            @WebParam(name = "searchModuleId")  int searchModuleId) throws BGException;
}
