/*
 * Declares the SOAP contract for range maps and the items inside each map. Maps are listed,
 * fetched, updated and deleted by id. Items are always addressed through their owning map id.
 * Import takes text data and export returns binary data. MTOM is enabled on the interface so the
 * binary export payload can be sent as an attachment rather than inlined.
 */
package ru.seltevo.bgbilling.kernel.base.phone.common.service;

import jakarta.activation.DataHandler;
import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlMimeType;
import jakarta.xml.ws.Holder;
import jakarta.xml.ws.soap.MTOM;

import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.base.phone.common.bean.RangeMap;
import ru.seltevo.bgbilling.kernel.base.phone.common.bean.RangeMapItem;

@WebService
@MTOM(enabled = true)
public interface RangeMapService {
    /**
     * @param order формат: field1 [desc], field2 [desc]...
     */
    @WebMethod
    List<RangeMap> rangeMapList(@WebParam(name = "order") String order) throws BGException;
    @WebMethod
    RangeMap rangeMapGet(@WebParam(name = "id") int id) throws BGException;
    @WebMethod
    void rangeMapUpdate(@WebParam(name = "rangeMap") RangeMap rangeMap) throws BGException;
    @WebMethod
    void rangeMapDelete(@WebParam(name = "id") int id) throws BGException;

    @WebMethod
    List<RangeMapItem> rangeMapItemList(@WebParam(name = "id") int id, @WebParam(name = "date") Date date) throws BGException;
    /**
     * Unlike the other update calls this one returns an int, and the item is always scoped by the
     * map id passed beside it.
     */
    @WebMethod
    int rangeMapItemUpdate(@WebParam(name = "rangeMapId") int rangeMapId, @WebParam(name = "rangeMapItem") RangeMapItem rangeMapItem) throws BGException;
    @WebMethod
    void rangeMapItemDelete(@WebParam(name = "rangeMapId") int rangeMapId, @WebParam(name = "id") int id) throws BGException;

    /**
     * The update flag and prefix travel with the raw text data, so a single call both supplies the
     * rows and chooses how they are applied.
     */
    @WebMethod
    void rangeMapImport(@WebParam(name = "rangeMapId") int rangeMapId, @WebParam(name = "update") boolean update,
            @WebParam(name = "prefix") String prefix, @WebParam(name = "data") String data) throws BGException;
    /**
     * No value is returned; the exported bytes come back through the Holder, which acts as an
     * in/out parameter. Its octet-stream MIME type lets MTOM send it as a binary attachment.
     */
    @WebMethod
    void rangeMapExport(@WebParam(name = "rangeMapId") int rangeMapId, @WebParam(name = "code") String code,
            @WebParam(name = "data") @XmlMimeType("application/octet-stream") Holder<DataHandler> data) throws BGException;
}
