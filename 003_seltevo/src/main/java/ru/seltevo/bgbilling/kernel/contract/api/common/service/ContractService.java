/*
 * Declares the SOAP contract for working with billing contracts: reading, updating, creating and
 * deleting them, searching them, editing their typed parameters, module links and per-module
 * settings, passwords, history and comment patterns. JAX-WS publishes an implementation of this
 * interface, and clients call each method as a separate operation. Nearly every method reports
 * failure by throwing, not through a status value: most declare BGException, contractCardList
 * declares Exception and contractsDomainUpdate declares none. JAXB binds the beans in the
 * signatures, with help from the @XmlSeeAlso list and from adapters where a type is not a JAXB
 * type.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import jakarta.xml.ws.Holder;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.model.ConfigParameter;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractCard;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractCreateData;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractFilters;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractIdTitleComment;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractPasswordLogItem;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractPattern;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractSearchParam;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.customer.CustomerContract;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.enums.ContractFace;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.enums.ContractMode;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroup;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterHistoryData;
import ru.seltevo.bgbilling.kernel.contract.api.common.dto.ContractSearchDto;
import ru.seltevo.bgbilling.kernel.contract.search.common.ContractHistoryRecord;
import ru.seltevo.common.model.IdTitleValue;
import ru.seltevo.common.model.MapHolder;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;
import ru.seltevo.common.xml.XmlAdapters;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrAddress;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrBoolean;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrContract;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrDate;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrEmail;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrInt;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrList;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrMultiList;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrPhone;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrText;
import ru.seltevo.oss.kernel.entity.common.bean.filter.FilterEntityAttr;

@WebService
@XmlSeeAlso({
        // Generic type arguments are erased, so JAXB cannot learn ContractSearchDto,
        // ContractHistoryRecord, ContractPasswordLogItem or EntityAttr from SearchResult and
        // MapHolder signatures alone; listing them here puts them into the binding context so
        // responses that carry them can be marshalled.
        EntityAttr.class,
        ContractHistoryRecord.class,
        FilterEntityAttr.class,
        ConfigParameter.class,
        ContractParameterHistoryData.class,
        CustomerContract.class,
        IdTitleValue.class,
        ContractPasswordLogItem.class,
        ContractSearchDto.class
})
public interface ContractService
{
    // ***** Contract ****** //
    @WebMethod
    Contract contractGet(@WebParam(name = "contractId") int contractId) throws BGException;

    // Looks a contract up by its title instead of its id; the signature returns a single Contract,
    // not a list.
    @WebMethod
    Contract contractByTitle(@WebParam(name = "contractTitle") String contractTitle) throws BGException;

    @WebMethod
    ContractIdTitleComment contractIdTitleCommentGet(@WebParam(name = "contractId") int contractId) throws BGException;

    // The target contract is named by contractId, given apart from the Contract bean that carries
    // the new data.
    @WebMethod
    void contractUpdate(
            @WebParam(name = "contractId") int contractId,
            @WebParam(name = "contract") Contract contract
    ) throws BGException;

    // Returns a plain List, not a paged SearchResult; subMode is an int code and withSuperCid a
    // flag, both passed through as given, and onDate is the date to evaluate on.
    @WebMethod
    List<Contract> contractSubList(
            @WebParam(name = "contractId") int contractId,
            @WebParam(name = "subMode") int subMode,
            @WebParam(name = "withSuperCid") boolean withSuperCid,
            @WebParam(name = "onDate") Date onDate
    ) throws BGException;

    // *** ContractSearch *** //

    @WebMethod
    SearchResult<ContractSearchDto> searchContractByParameter(@WebParam(name = "contractSearchParam") ContractSearchParam contractSearchParam) throws BGException;

    @WebMethod
    SearchResult<ContractSearchDto> searchContractByObjectParameter(@WebParam(name = "contractSearchParam") ContractSearchParam contractSearchParam) throws BGException;

    @WebMethod
    SearchResult<ContractSearchDto> searchContractList(@WebParam(name = "contractSearchParam") ContractSearchParam contractSearchParam) throws BGException;

    // Search in which each criterion is its own parameter: groupMask is a long, so a mask has 64
    // bits to work with; entityFilter is a list of attribute filters; three booleans switch sub,
    // closed and hidden contracts; page selects the slice of the SearchResult.
    @WebMethod
    SearchResult<ContractSearchDto> contractList(
            @WebParam(name = "contractId") int contractId,
            @WebParam(name = "title") String title,
            @WebParam(name = "comment") String comment,
            @WebParam(name = "fc") int fc,
            @WebParam(name = "groupMask") long groupMask,
            @WebParam(name = "entityFilter") List<FilterEntityAttr> entityFilter,
            @WebParam(name = "subContracts") boolean subContracts,
            @WebParam(name = "closed") boolean closed,
            @WebParam(name = "hidden") boolean hidden,
            @WebParam(name = "page") Page page
    ) throws BGException;

    // Unlike contractList, the result comes back as a String and page is an INOUT Holder: the
    // caller puts the requested Page in page.value, and after the call the same holder holds the
    // Page the service sent back, so one holder should not be shared by concurrent calls.
    @WebMethod
    String contractListByFilter(
            @WebParam(name = "contractFilters") ContractFilters contractFilters,
            @WebParam(name = "entityFilter") List<FilterEntityAttr> entityFilter,
            @WebParam(name = "page", mode = WebParam.Mode.INOUT) Holder<Page> page
    ) throws BGException;


    // Has no @WebParam names, so JAX-WS names its parts arg0 and arg1 by position; clients must
    // keep that order, and renaming the Java parameters does not change the wire names.
    @WebMethod
    boolean hasModuleInstance(int contractId, int moduleId) throws BGException;

    void contractPasswordReset(
            @WebParam(name = "contractId") int contractId,
            @WebParam(name = "email") String email
    ) throws BGException;

    public int contractPasswordOnceCheck(
            @WebParam(name = "passwordOnce") String passwordOnce
    ) throws BGException;

    // parameterIds lists the parameters to move from fromContractId to toContractId; replaceMode
    // is a flag passed through unchanged.
    void contractParametersCopy(
            @WebParam(name = "fromContractId") int fromContractId,
            @WebParam(name = "toContractId") int toContractId,
            @WebParam(name = "parameterIds") List<Integer> parameterIds,
            @WebParam(name = "replaceMode") boolean replaceMode
    ) throws BGException;

    // Maps come back inside MapHolder because JAXB cannot bind java.util.Map, an interface,
    // directly as a value; keys are Integer and values the base EntityAttr, so the concrete
    // subtype arrives through the types in the binding context.
    public MapHolder<Integer, EntityAttr> contractParameterMap(
            @WebParam(name = "contractId") int contractId,
            @WebParam(name = "paramGroupId") int paramGroupId
    ) throws BGException;

    public List<IdTitleValue> contractParameterList(
            @WebParam(name = "contractId") int contractId
    ) throws BGException;

    void contractParameterGroupSet(
            @WebParam(name = "contractId") int contractId,
            @WebParam(name = "paramGroupId") int paramGroupId
    ) throws BGException;

    // @Deprecated only makes callers get compiler warnings; JAX-WS ignores it, so the operation is
    // still published, as is contractParameterGroupList below.
    @Deprecated
    ContractParameterGroup contractParameterGroupGet(
            @WebParam(name = "id") int id
    ) throws BGException;

    @Deprecated
    List<ContractParameterGroup> contractParameterGroupList() throws BGException;

    // Takes only a Page, so nothing here narrows the search to one contract; paging is the only
    // input.
    SearchResult<ContractHistoryRecord> searchContractHistoryRecord(
            @WebParam(name = "page") Page page
    ) throws BGException;

    void updateContractHistoryRecord(
            @WebParam(name = "contractId") int contractId
    ) throws BGException;

    // contractModuleConfigGet and contractModuleConfigSet form a pair addressed by the same triple
    // of contract, module and key, with values carried as plain strings, so typed values must be
    // converted on both ends.
    String contractModuleConfigGet(
            @WebParam(name = "contractId") int contractId,
            @WebParam(name = "moduleId") int moduleId,
            @WebParam(name = "key") String key
    ) throws BGException;

    void contractModuleConfigSet(
            @WebParam(name = "contractId") int contractId,
            @WebParam(name = "moduleId") int moduleId,
            @WebParam(name = "key") String key,
            @WebParam(name = "value") String value
    ) throws BGException;

    void contractDomainUpdate(
           @WebParam(name = "contractId") int contractId,
           @WebParam(name = "domainId") int domainId
    ) throws BGException;

    // Batch form of contractDomainUpdate that applies one domainId to every id in contractIds; it
    // declares no checked exception, so a failure can reach the caller only as an unchecked
    // exception or a SOAP fault.
    void contractsDomainUpdate(
           @WebParam(name = "contractIds") List<Integer> contractIds,
           @WebParam(name = "domainId") int domainId
    );

    // Takes the base EntityAttr, so the concrete subtype must be marked in the XML for JAXB to
    // rebuild it; each following ...Update method fixes one subtype in its signature, and they
    // need distinct names because WSDL operations are told apart by name, not by Java overloading.
    void contractParameterUpdate(
            @WebParam(name = "contractId") int contractId,
            @WebParam(name = "parameter") EntityAttr parameter
    ) throws BGException;

    void contractParameterTextUpdate(
            @WebParam(name = "contractId") int contractId,
            @WebParam(name = "parameter") EntityAttrText parameter
    ) throws BGException;

    void contractParameterDateUpdate(
            @WebParam(name = "contractId") int contractId,
            @WebParam(name = "parameter") EntityAttrDate parameter
    ) throws BGException;

    void contractParameterBooleanUpdate(
            @WebParam(name = "contractId") int contractId,
            @WebParam(name = "parameter") EntityAttrBoolean parameter
    ) throws BGException;

    void contractParameterPhoneUpdate(
            @WebParam(name = "contractId") int contractId,
            @WebParam(name = "parameter") EntityAttrPhone parameter
    ) throws BGException;

    void contractParameterListUpdate(
            @WebParam(name = "contractId") int contractId,
            @WebParam(name = "parameter") EntityAttrList parameter
    ) throws BGException;

    void contractParameterIntUpdate(
            @WebParam(name = "contractId") int contractId,
            @WebParam(name = "parameter") EntityAttrInt parameter
    ) throws BGException;

    void contractParameterAddressUpdate(
            @WebParam(name = "contractId") int contractId,
            @WebParam(name = "parameter") EntityAttrAddress parameter
    ) throws BGException;

    void contractParameterEmailUpdate(
            @WebParam(name = "contractId") int contractId,
            @WebParam(name = "parameter") EntityAttrEmail parameter
    ) throws BGException;

    void contractParameterContractUpdate(
            @WebParam(name = "contractId") int contractId,
            @WebParam(name = "parameter") EntityAttrContract parameter
    ) throws BGException;

    void contractParameterMultiListUpdate(
            @WebParam(name = "contractId") int contractId,
            @WebParam(name = "parameter") EntityAttrMultiList parameter
    ) throws BGException;

    // Returns the base EntityAttr; callers check the runtime subtype before reading a typed value.
    EntityAttr contractParameterGet(
            @WebParam(name = "contractId") int contractId,
            @WebParam(name = "parameterId") int parameterId
    ) throws BGException;

    // Same MapHolder shape as contractParameterMap, but parameters are selected by the int
    // parameterType instead of a parameter group.
    MapHolder<Integer, EntityAttr> contractParameterMapByType(
            @WebParam(name = "contractId") int contractId,
            @WebParam(name = "parameterType") int parameterType
    ) throws BGException;

    // Takes email before contractId, the reverse of contractPasswordReset, so callers passing
    // arguments by position must not swap them.
    void sendWebPasswordOfContractToEmail(
            @WebParam(name = "email") String email,
            @WebParam(name = "contractId") int contractId
    ) throws BGException;

    // save is a flag and folder a string, both passed to the implementation as given.
    void contractDelete(
            @WebParam(name = "contractId") int contractId,
            @WebParam(name = "save") boolean save,
            @WebParam(name = "folder") String folder
    ) throws BGException;

    // JSONObject is not a JAXB type, so XmlAdapters.JSONAdapter converts the returned object for
    // the SOAP message; the two JSONObject-returning methods that follow use the same adapter.
    @XmlJavaTypeAdapter(value = XmlAdapters.JSONAdapter.class, type = JSONObject.class)
    public JSONObject contractInfoGet(
            @WebParam(name = "contractId") int contractId
    ) throws BGException;
    
    /**
    * Возвращает название и комментарий договора
    */
    @XmlJavaTypeAdapter(value = XmlAdapters.JSONAdapter.class, type = JSONObject.class)
    public JSONObject contractTitleAndCommentGet(
            @WebParam(name = "contractId") int contractId
    ) throws BGException;
    
    @XmlJavaTypeAdapter(value = XmlAdapters.JSONAdapter.class, type = JSONObject.class)
    public JSONObject contractCommentPatternList(
            @WebParam(name = "contractId") int contractId
    ) throws BGException;
    
    // patternId is sent together with the new title and comment; contractCommentPatternValue takes
    // the same contract and pattern ids and returns a String.
    public void contractTitleAndCommentUpdate(
            @WebParam(name = "contractId") int contractId,
            @WebParam(name = "title") String title,
            @WebParam(name = "comment") String comment,
            @WebParam(name = "patternId") int patternId
    ) throws BGException;

    public String contractCommentPatternValue(
            @WebParam(name = "contractId") int contractId,
            @WebParam(name = "patternId") int patternId
    ) throws BGException;

    // Declares the broad Exception instead of BGException, so callers must catch Exception to
    // handle its failures.
    List<ContractCard> contractCardList(@WebParam(name = "contractId") int contractId) throws Exception;

    public List<ConfigParameter> configParameterList(
            @WebParam(name = "className") String className
    ) throws BGException;

    public ContractPattern contractPatternGet(@WebParam(name = "id") int id) throws BGException;

    public void contractPatternDelete(@WebParam(name = "id") int id) throws BGException;

    // A history lookup needs the parameter id and its int type together, as well as the contract.
    List<ContractParameterHistoryData> contractParameterHistoryList(
            @WebParam(name = "contractId") int contractId,
            @WebParam(name = "parameterId") int parameterId,
            @WebParam(name = "parameterType") int parameterType
    ) throws BGException;

    // Returns an int, while the two validation methods below take the same ContractCreateData.
    int contractCreate(
            @WebParam(name = "contractCreateData") ContractCreateData contractCreateData
    ) throws BGException;

    // Returns nothing, so a failed check can surface only as a thrown BGException; the same holds
    // for contractCreateValidateTariffs.
    void contractCreateValidateParameters(
            @WebParam(name = "contractCreateData") ContractCreateData contractCreateData
    ) throws BGException;

    void contractCreateValidateTariffs(
            @WebParam(name = "contractCreateData") ContractCreateData contractCreateData
    ) throws BGException;

    // contractModuleAdd and contractModuleDelete take a whole list of module ids for one contract
    // in a single call.
    void contractModuleAdd(
            @WebParam(name = "contractId") int contractId,
            @WebParam(name = "moduleIds") List<Integer> moduleIds
    ) throws BGException;

    void contractModuleDelete(
            @WebParam(name = "contractId") int contractId,
            @WebParam(name = "moduleIds") List<Integer> moduleIds
    ) throws BGException;

    void contractDateToUpdate(
            @WebParam(name = "contractId") int contractId,
            @WebParam(name = "dateTo") Date dateTo
    ) throws BGException;

    // sort is passed as a String array next to the Page that selects the slice of log items.
    SearchResult<ContractPasswordLogItem> contractPasswordLogs(
            @WebParam(name = "contractId") int contractId,
            @WebParam(name = "sort") String[] sort,
            @WebParam(name = "page") Page page
    ) throws BGException;

    // Carries both an explicit password and a generate flag; how the two combine is left to the
    // implementation.
    @WebMethod
    public void contractPasswordUpdate(
            @WebParam(name = "contractId") int contractId,
            @WebParam(name = "password") String password,
            @WebParam(name = "generate") boolean generate
    ) throws BGException;

    // JAXB maps enum parameters such as ContractMode and ContractFace to XML by constant name, so
    // renaming a constant changes the value clients must send.
    @WebMethod
    public void contractModeUpdate(
            @WebParam(name = "contractId") int contractId,
            @WebParam(name = "contractMode") ContractMode contractMode
    ) throws BGException;

    @WebMethod
    public void contractFaceUpdate(
            @WebParam(name = "contractId") int contractId,
            @WebParam(name = "contractFace") ContractFace contractFace
    ) throws BGException;
}
