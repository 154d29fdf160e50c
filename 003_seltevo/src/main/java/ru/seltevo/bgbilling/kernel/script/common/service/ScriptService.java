/*
 * Declares a JAX-WS contract for script libraries. It lists them in two variants, fetches a
 * library or its Revision by script id, deletes by id, and updates a library, which returns a
 * Revision. Backups are saved from a ScriptBackup bean, listed by script id together with a
 * ScriptType, and read or deleted by their own backup id. Every method except test declares
 * BGException, and @WebParam fixes each parameter name in the SOAP messages.
 */
package ru.seltevo.bgbilling.kernel.script.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.script.common.bean.Revision;
import ru.seltevo.bgbilling.kernel.script.common.bean.ScriptBackup;
import ru.seltevo.bgbilling.kernel.script.common.bean.ScriptLibrary;
import ru.seltevo.bgbilling.kernel.script.common.enums.ScriptType;

@WebService
public interface ScriptService {

    @WebMethod
    List<ScriptLibrary> list() throws BGException;

    @WebMethod
    List<ScriptLibrary> pureList() throws BGException;

    @WebMethod
    ScriptLibrary getLibrary(@WebParam(name = "scriptId") int scriptId) throws BGException;

    @WebMethod
    Revision getRevision(@WebParam(name = "scriptId") int scriptId) throws BGException;

    @WebMethod
    void deleteLibrary(@WebParam(name = "scriptId") int scriptId) throws BGException;

    @WebMethod
    int test(@WebParam(name = "value") int value);

    @WebMethod
    Revision update(@WebParam(name = "scriptLibrary") ScriptLibrary scriptLibrary) throws BGException;

    @WebMethod
    void backup(@WebParam(name = "scriptBackup") ScriptBackup scriptBackup) throws BGException;

    /**
     * The ScriptType is sent alongside the script id, so the listing is narrowed by both values
     * rather than by id alone.
     */
    @WebMethod
    List<ScriptBackup> listBackup(@WebParam(name = "scriptId") int scriptId,
                                  @WebParam(name = "type") ScriptType scriptType) throws BGException;

    @WebMethod
    void deleteBackup(@WebParam(name = "backupId") int backupId) throws BGException;

    @WebMethod
    ScriptBackup getBackup(@WebParam(name = "backupId") int backupId) throws BGException;
}
