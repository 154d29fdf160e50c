/*
 * SOAP endpoint contract for server-side dynamic code: reading and saving class sources, compiling
 * them one at a time or all together, deleting classes or files, querying classes by interface,
 * running a class, generating code from options, downloading a jar, and managing stored templates
 * and a compilation-exclusion resource list. MTOM is enabled so the binary jar from getDynJar can
 * travel as an attachment rather than as inline base64. Parameters without @WebParam get JAX-WS
 * default wire names (arg0, arg1, ...), not their Java names.
 */
package ru.seltevo.bgbilling.kernel.dynamic.common.service;

import jakarta.activation.DataHandler;
import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlMimeType;
import jakarta.xml.ws.Holder;
import jakarta.xml.ws.soap.MTOM;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.dynamic.common.bean.CompilationResult;
import ru.seltevo.bgbilling.kernel.dynamic.common.bean.DynamicClass;
import ru.seltevo.bgbilling.kernel.dynamic.common.bean.DynamicSourceData;
import ru.seltevo.bgbilling.kernel.dynamic.common.bean.GeneratorOptions;
import ru.seltevo.bgbilling.kernel.dynamic.common.bean.RunMessage;
import ru.seltevo.bgbilling.kernel.dynamic.common.templates.CustomTemplate;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

@WebService
@MTOM(enabled = true)
public interface DynamicCodeService
{
    /**
     * Обновление исходного кода.
     *
     * @param className  Полное имя класс объекта
     * @param code       Исходный код
     */
    @WebMethod
    public void updateSource(@WebParam(name = "className") String className, @WebParam(name = "source") String code)
            throws BGException;

    /**
     * Возвращает исходный код объекта.
     *
     * @param className  Полное имя класс объекта
     */
    @WebMethod
    public String getSource(@WebParam(name = "className") String className)
            throws BGException;

    /**
     * Данные для редактирования исходного кода
     */
    @WebMethod
    public DynamicSourceData getSourceData(@WebParam(name = "className") String className)
            throws BGException;

    /**
     * Возвращает список доступных объектов с исходным кодом.
     */
    @WebMethod
    public List<DynamicClass> getDynamicClasses()
            throws BGException;

    @WebMethod
    public CompilationResult recompileAll()
            throws BGException;

    /**
     * Возвращает список имен классов, поддерживающих указанный интерфейс.
     *
     * @param iface  Полное имя класса интерфейса
     */
    @WebMethod
    public List<String> getClassNamesByInterface(String iface)
            throws BGException;

    /**
     * Возвращает список классов, поддерживающих указанный интерфейс.
     *
     * @param iface  Полное имя класса интерфейса
     */
    public List<DynamicClass> getDynamicClassesByInterface(String iface)
            throws BGException;

    /**
     * Выполняет компиляцию исходного кода.
     *
     * @param className  Полное имя класс объекта
     */
    @WebMethod
    public CompilationResult compile(String className) throws BGException;

    /**
     * The varargs parameter is an ordinary array on the wire, and the outcome comes back as a
     * CompilationResult, as it does for compile.
     */
    @WebMethod
    public CompilationResult deleteClasses(String... classNames) throws BGException;

    @WebMethod
    public CompilationResult deleteFiles(String... path) throws BGException;

    /**
     * Accepts options such as those built by CustomTemplate.getGeneratorOptions, which carry the
     * template text as raw resource data.
     */
    @WebMethod
    public String generateCode(GeneratorOptions options)
            throws BGException;

    @WebMethod
    public boolean isClassExists(String className) throws BGException;

    /**
     * args is passed as a plain array, and the messages produced come back as a list of
     * RunMessage.
     */
    @WebMethod
    public List<RunMessage> run(String className, String[] args) throws BGException;

    @WebMethod
    void getDynJar(
            @WebParam(name = "common") boolean common,
            @WebParam(mode = WebParam.Mode.OUT, name = "data") @XmlMimeType("application/octet-stream") Holder<DataHandler> dataHolder
   ) throws BGException;

    @WebMethod
    void updateTemplate(@WebParam(name = "template") CustomTemplate template) throws BGException;

    @WebMethod
    CustomTemplate getTemplateById(@WebParam(name = "id") int id) throws BGException;

    @WebMethod
    SearchResult<CustomTemplate> getTemplateList(@WebParam(name = "page") Page page) throws BGException;

    @WebMethod
    void deleteTemplate(@WebParam(name = "id") int id) throws BGException;

    @WebMethod
    List<String> getExcludeCompilationResources() throws BGException;

    @WebMethod
    void updateExcludeCompilationResources(@WebParam(name = "resources") List<String> resources) throws BGException;
}
