/*
 * Declares the SOAP operations for contract patterns: named-number patterns, the patterns
 * themselves with their parameters and tariffs, the sequences and generators, and lookup lists of
 * parameter groups and comment patterns. The sequence and generator groups follow a list, titles,
 * get, update and delete shape keyed by an int id. Every operation reports failure through
 * BGException. Clients send the @WebParam names, not the Java parameter names.
 */
package ru.seltevo.bgbilling.kernel.contract.pattern.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractPatternNamedNumber;
import ru.seltevo.bgbilling.kernel.contract.pattern.common.dto.ContractParameterData;
import ru.seltevo.bgbilling.kernel.contract.pattern.common.dto.ContractPatternInfo;
import ru.seltevo.bgbilling.kernel.contract.pattern.common.dto.ContractTariffData;
import ru.seltevo.bgbilling.kernel.contract.pattern.common.dto.PatternData;
import ru.seltevo.bgbilling.kernel.generator.common.bean.BGGenerator;
import ru.seltevo.bgbilling.kernel.sequence.common.bean.BGSequence;
import ru.seltevo.common.model.IdTitle;

@WebService
@XmlSeeAlso({
        ContractTariffData.class,
        ContractParameterData.class,
        IdTitle.class,
        BGSequence.class,
        KeyValue.class
})
public interface ContractPatternService {

    @WebMethod
    List<ContractPatternNamedNumber> numedNumberPatternList() throws BGException;

    @WebMethod
    void updateNamedNumber(@WebParam(name = "namedNumber") ContractPatternNamedNumber namedNumber) throws BGException;

    // The Java parameter is named type, but it travels on the wire as title. A client must send
    // title, and renaming the Java parameter does not change the contract.
    @WebMethod
    int getNextNamedNumberIndex(@WebParam(name = "title") String type) throws BGException;

    @WebMethod
    void deleteNamedNumber(@WebParam(name = "id") int id) throws BGException;

    // Returns full pattern descriptions with title pattern, mode and master steps.
    // contractPatterns below returns only id and title pairs and takes a flag for hidden entries.
    @WebMethod
    List<ContractPatternInfo> contractPatternlist(@WebParam(name = "nondef") String nondef)
            throws BGException;

    // Both per-pattern lists take the pattern's id under the wire name contractPatternId.
    @WebMethod
    List<ContractParameterData> contractPatternContractParameterList(@WebParam(name = "contractPatternId") int contractPatternId)
            throws BGException;

    @WebMethod
    List<ContractTariffData> contractPatternTariffList(@WebParam(name = "contractPatternId") int contractPatternId)
            throws BGException;

    @WebMethod
    List<IdTitle> contractPatterns(@WebParam(name = "showHidden") boolean showHidden)
            throws BGException;

    @WebMethod
    PatternData patternDataGet() throws BGException;

    @WebMethod
    List<BGSequence> patternSequenceList() throws BGException;

    // The titles calls return only id and title pairs, a lighter answer than the full BGSequence
    // or BGGenerator lists.
    @WebMethod
    List<IdTitle> patternSequenceTitles() throws BGException;

    @WebMethod
    BGSequence patternSequenceGet(@WebParam(name = "sequenceId") int sequenceId) throws BGException;

    @WebMethod
    int patternSequenceUpdate(@WebParam(name = "sequence") BGSequence sequence) throws BGException;

    @WebMethod
    boolean patternSequenceDelete(@WebParam(name = "sequenceId") int sequenceId) throws BGException;

    @WebMethod
    List<BGGenerator> patternGeneratorList() throws BGException;

    @WebMethod
    List<IdTitle> patternGeneratorTitles() throws BGException;

    @WebMethod
    BGGenerator patternGeneratorGet(@WebParam(name = "generatorId") int generatorId) throws BGException;

    @WebMethod
    int patternGeneratorUpdate(@WebParam(name = "generator") BGGenerator generator) throws BGException;

    @WebMethod
    boolean patternGeneratorDelete(@WebParam(name = "generatorId") int generatorId) throws BGException;

    @WebMethod
    List<KeyValue> contractParameterGroupList() throws BGException;

    @WebMethod
    List<KeyValue> contractCommentPatternList() throws BGException;


    /**
     * Информация о шаблоне договора.
     *
     * @param contractPatternId ид. шаблона договора
     * @param onlyUsing         только используемые
     * @param onlyPatternTitle  только названия шаблонов
     * @return информация о шаблоне
     */
    @WebMethod
    String patternInfoGet(@WebParam(name = "patternId") int contractPatternId,
                          @WebParam(name = "onlyUsing") boolean onlyUsing,
                          @WebParam(name = "onlyPatternTitle") boolean onlyPatternTitle) throws BGException;

}
