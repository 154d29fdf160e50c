/*
 * Declares a JAX-WS SOAP service for contract scripts. It reads the script logs of a contract over
 * a period; lists, fetches, saves and deletes the scripts attached to a contract; and lists and
 * invokes additional actions on a contract. Logs are read in two steps: first the titles for a
 * contract and period, then the entries for one title, paged through an in-out Holder. Action
 * listing has two overloads that the wire tells apart by operation name. Invocation takes the same
 * customer flag and string parameter map as the newer listing.
 */
package ru.seltevo.bgbilling.kernel.contract.script.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.ws.Holder;
import jakarta.xml.ws.RequestWrapper;
import jakarta.xml.ws.ResponseWrapper;
import jakarta.xml.ws.soap.MTOM;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.script.common.bean.AdditionalContractAction;
import ru.seltevo.bgbilling.kernel.contract.script.common.bean.AdditionalContractActionResult;
import ru.seltevo.bgbilling.kernel.contract.script.common.bean.ContractScript;
import ru.seltevo.bgbilling.kernel.contract.script.common.bean.ContractScriptLog;
import ru.seltevo.common.model.MapHolder;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;

/**
 * MTOM lets binary content in the messages travel as attachments instead of inline base64 text.
 */
@WebService
@MTOM(enabled = true)
public interface ContractScriptService
{
    /**
     * Получение списка заголовков логов скриптов.
     *
     * @param contractId идентификатор договора
     * @param period период дат
     * @return список заголовков логов
     * @throws BGException исключение
     */
    @WebMethod
    List<String> getScriptLogTitleList(
            @WebParam(name = "contractId") int contractId,
            @WebParam(name = "period") Period period)
            throws BGException;

    /**
     * Получение списка логов скриптов.
     *
     * @param period период дат
     * @param pageHolder страницы для постраничной навигации
     */
    @WebMethod
    List<ContractScriptLog> getScriptLogList(
            @WebParam(name = "contractId") int contractId,
            @WebParam(name = "period") Period period,
            @WebParam(name = "title") String title,
            @WebParam(name = "pageHolder", mode = WebParam.Mode.INOUT) Holder<Page> pageHolder)
            throws BGException;

    @WebMethod
    List<ContractScript> contractScriptList(int contractId) throws BGException;

    @WebMethod
    ContractScript contractScriptGet(int id) throws BGException;

    /**
     * The empty parentheses change nothing, and the operation takes the method name.
     */
    @WebMethod()
    void contractScriptUpdate(ContractScript contractScript) throws BGException;

    @WebMethod
    void contractScriptDelete(int id) throws BGException;

    /**
     * JAX-WS needs each operation to have its own name and wrapper beans. This overload is
     * therefore published as additionalContractActionListOld with its own request and response
     * wrapper classes, which keeps it apart from the overload below.
     */
    @Deprecated
    @WebMethod(operationName = "additionalContractActionListOld")
    @RequestWrapper(className = "ru.seltevo.bgbilling.kernel.contract.script.common.jaxws.AdditionalContractActionListOldRequest")
    @ResponseWrapper(className = "ru.seltevo.bgbilling.kernel.contract.script.common.jaxws.AdditionalContractActionListOldResponse")
    List<AdditionalContractAction> additionalContractActionList(
            @WebParam(name = "contractId") int contractId,
            @WebParam(name = "customer") boolean customer)
            throws BGException;

    /**
     * Published under the method name, and differs from the deprecated overload only by the params
     * map of string keys and values.
     */
    @WebMethod()
    List<AdditionalContractAction> additionalContractActionList(@WebParam(name = "contractId") int contractId,
                                                                @WebParam(name = "customer") boolean customer,
                                                                @WebParam(name = "params") MapHolder<String, String> params)
                throws BGException;

    /**
     * Runs the action given by actionId on the contract and returns its result object, with the
     * same customer flag and params map that the listing takes.
     */
    @WebMethod()
    AdditionalContractActionResult additionalContractActionInvoke(
            @WebParam(name = "contractId") int contractId,
            @WebParam(name = "actionId") int actionId,
            @WebParam(name = "customer") boolean customer,
            @WebParam(name = "params") MapHolder<String, String> params)
            throws BGException;

}
