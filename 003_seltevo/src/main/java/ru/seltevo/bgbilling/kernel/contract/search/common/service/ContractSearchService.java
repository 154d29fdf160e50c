/*
 * Declares a JAX-WS SOAP service over contract search implementations. Callers can list all,
 * selected or searchData-based implementations and check one against search data. They can run a
 * search whose hits come back as JSON objects, paged through an in-out Holder, and read an
 * implementation's titles as JSON. The other operations manage the stored implementations: fetch
 * by id, update one or a list, delete, and reload the cache.
 */
package ru.seltevo.bgbilling.kernel.contract.search.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import jakarta.xml.ws.Holder;

import java.util.List;

import org.json.JSONObject;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.search.common.SearchImplementation;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.xml.XmlAdapters;

@WebService
public interface ContractSearchService
{
    @WebMethod
    public List<SearchImplementation> getSearches()
            throws BGException;

    @WebMethod
    public List<SearchImplementation> getSelectedSearches()
            throws BGException;

    /**
     * Takes only searchData and no implementation, unlike check and search.
     */
    @WebMethod
    public List<SearchImplementation> getValidadedSearches(
            @WebParam(name = "searchData") String searchData)
            throws BGException;

    @WebMethod
    public boolean check(
            @WebParam(name = "searchImplementation") SearchImplementation searchImplementation,
            @WebParam(name = "searchData") String searchData)
            throws BGException;

    /**
     * JAXB cannot bind org.json's JSONObject, so XmlAdapters.JSONAdapter converts each element for
     * the wire. pageHolder is in-out, so the caller gets the Page back in the same holder after
     * the call.
     */
    @WebMethod
    @XmlJavaTypeAdapter(type = JSONObject.class, value = XmlAdapters.JSONAdapter.class)
    public List<JSONObject> search(
            @WebParam(name = "searchImplementation") SearchImplementation searchImplementation,
            @WebParam(name = "searchData") String searchData,
            @WebParam(name = "typeContract") int typeContract,
            @WebParam(name = "showSubContracts") boolean showSubContracts,
            @WebParam(name = "showClosed") boolean showClosed,
            @WebParam(name = "showHidden") boolean showHidden,
            @WebParam(name = "pageHolder", mode = WebParam.Mode.INOUT) Holder<Page> pageHolder)
            throws BGException;

    /**
     * Returns a single JSONObject and needs the same adapter as search for the same reason.
     */
    @WebMethod
    @XmlJavaTypeAdapter(type = JSONObject.class, value = XmlAdapters.JSONAdapter.class)
    public JSONObject getTitles(
            @WebParam(name = "searchImplementation") SearchImplementation searchImplementation)
            throws BGException;

    @WebMethod
    public SearchImplementation getSearchById(
            @WebParam(name = "id") int id) throws BGException;

    @WebMethod
    public void updateSearch(
            @WebParam(name = "searchImplementation") SearchImplementation searchImplementation) throws BGException;

    /**
     * Takes the whole list in one call instead of one updateSearch call per implementation.
     */
    @WebMethod
    public void updateSearchList(
            @WebParam(name = "searchImplementationList") List<SearchImplementation> searchImplementationList) throws BGException;

    @WebMethod
    public void deleteSearch(
            @WebParam(name = "searchImplementation") SearchImplementation searchImplementation) throws BGException;

    @WebMethod
    public void reloadCache() throws BGException;

}
