/*
 * Declares a JAX-WS service contract for global script links. It covers saving, reading, listing
 * and deleting links, and running the linked script with or without a ParameterMap, which returns
 * a String. It also reads execution logs, filtered by period and title. Every method except the
 * two name getters declares BGException.
 */
package ru.seltevo.bgbilling.kernel.script.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.ws.Holder;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.script.common.bean.GlobalScriptLink;
import ru.seltevo.bgbilling.kernel.script.common.bean.GlobalScriptLog;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;

@WebService
public interface GlobalScriptService {

    @WebMethod
    void updateGlobalScriptLink(GlobalScriptLink scriptLink) throws BGException;

    @WebMethod
    GlobalScriptLink getGlobalScriptLink(int globalScriptLinkId) throws BGException;

    @WebMethod
    List<GlobalScriptLink> getGlobalScriptLinkList() throws BGException;

    @WebMethod
    void deleteGlobalScriptLink(int globalScriptLinkId) throws BGException;

    @WebMethod
    String executeGlobalScript(int globalScriptLinkId) throws BGException;

    /**
     * Same run as executeGlobalScript but with a parameter map passed to the script; both return
     * the script's result as text.
     */
    @WebMethod
    String executeGlobalScriptParams(int globalScriptLinkId, ParameterMap parameters) throws BGException;

    @WebMethod
    String getInterfaceName();

    @WebMethod
    String getSuperclassName();

    List<String> getScriptLogTitleList(@WebParam(name = "period") Period period) throws BGException;

    /**
     * pageHolder is INOUT, so the caller sends the requested Page and the service can put a
     * replacement Page back into the same Holder.
     */
    @WebMethod
    List<GlobalScriptLog> getGlobalScriptLogList(
            @WebParam(name = "period") Period period,
            @WebParam(name = "title") String title,
            @WebParam(name = "pageHolder", mode = WebParam.Mode.INOUT) Holder<Page> pageHolder
    ) throws BGException;


}
