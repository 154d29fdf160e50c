/*
 * SOAP contract, declared with JAX-WS annotations, offering one paged search over updater unit
 * items filtered by component key and status; @XmlSeeAlso lets JAXB bind UpdaterUnitItem inside
 * the generic SearchResult it returns.
 */
package ru.seltevo.bgbilling.kernel.update.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.update.common.dto.UpdaterUnitItem;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

@WebService
@XmlSeeAlso({UpdaterUnitItem.class})
public interface UpdaterService
{
    @WebMethod
    SearchResult<UpdaterUnitItem> updaterUnitItemSearch(@WebParam(name="componentKey") String componentKey,
                                                        @WebParam(name="status") String status,
                                                        @WebParam(name="page") Page page) throws BGException;
}
