/*
 * Carries the input for creating a contract from a pattern: title data, parameters, tariffs, start
 * date and the super-contract link. Scalar values are exposed as JAXB attributes, while the list
 * and map getters have no annotation. Setters return this and store collections by reference, and
 * every field stays null or 0 until set.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.Date;
import java.util.List;
import java.util.Map;

import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;

public class ContractCreateData {

    /** Данные для создания договора из шаблона
     *
     * */


    /*
    Номер пользователской шкалы
     */
    private String customTitle;

    /*
     Шаблон договора
     */
    private int patternId;

    /*
     Список ID родительских параметров разрешенных для наследования
     */
    private List<Integer> copyParameterIds;

    /*
     Параметры договора
     */
    private List<EntityAttr>contractParameters;

    /*
     Тарифные планы
     */
    private List<ContractTariff>contractTariffs;

    /*
      Параметры для формирования номера по шаблону
     */
    private Map<String, Object> titleParams;

    /*
    Номер договора отправленный из интерфейса
     */
    private String title;

    /*
        Пароль
     */
    private String password;

    /*
        Дата подключения
     */
    private Date dateFrom;

    /*
        Наличие суперконтракта
     */
    private int contractSuperId;

    /*
        Режим субдоговора
     */
    private int contractSubMode;

    /**
     * Returns the stored list itself, so changes made through it affect this object; null until
     * setContractParameters is called.
     */
    public List<EntityAttr> getContractParameters() {
        return contractParameters;
    }

    /**
     * contractSubMode and contractSuperId are plain ints defaulting to 0; the setters accept any
     * int without checks.
     */
    @XmlAttribute
    public int getContractSubMode() {
        return contractSubMode;
    }

    @XmlAttribute
    public int getContractSuperId() {
        return contractSuperId;
    }

    public List<ContractTariff> getContractTariffs() {
        return contractTariffs;
    }

    public List<Integer> getCopyParameterIds() {
        return copyParameterIds;
    }

    @XmlAttribute
    public String getCustomTitle() {
        return customTitle;
    }

    @XmlAttribute
    public Date getDateFrom() {
        return dateFrom;
    }

    @XmlAttribute
    public String getPassword() {
        return password;
    }

    @XmlAttribute
    public int getPatternId() {
        return patternId;
    }

    /**
     * title and customTitle are kept apart; neither getter derives one from the other or from
     * titleParams.
     */
    @XmlAttribute
    public String getTitle() {
        return title;
    }

    /**
     * Values are typed Object, so their kinds are not checked here.
     */
    public Map<String, Object> getTitleParams() {
        return titleParams;
    }

    /**
     * Stores the caller's list reference without copying, so later edits to that list show here.
     */
    public ContractCreateData setContractParameters(List<EntityAttr> contractParameters) {
        this.contractParameters = contractParameters;
        return this;
    }

    public ContractCreateData setContractSubMode(int contractSubMode) {
        this.contractSubMode = contractSubMode;
        return this;
    }

    public ContractCreateData setContractSuperId(int contractSuperId) {
        this.contractSuperId = contractSuperId;
        return this;
    }

    public ContractCreateData setContractTariffs(List<ContractTariff> contractTariffs) {
        this.contractTariffs = contractTariffs;
        return this;
    }

    /**
     * Null is stored as given, so readers of getCopyParameterIds must handle it.
     */
    public ContractCreateData setCopyParameterIds(List<Integer> copyParameterIds) {
        this.copyParameterIds = copyParameterIds;
        return this;
    }

    public ContractCreateData setCustomTitle(String customTitle) {
        this.customTitle = customTitle;
        return this;
    }

    public ContractCreateData setDateFrom(Date dateFrom) {
        this.dateFrom = dateFrom;
        return this;
    }

    public ContractCreateData setPassword(String password) {
        this.password = password;
        return this;
    }

    public ContractCreateData setPatternId(int patternId) {
        this.patternId = patternId;
        return this;
    }

    public ContractCreateData setTitle(String title) {
        this.title = title;
        return this;
    }

    public ContractCreateData setTitleParams(Map<String, Object> titleParams) {
        this.titleParams = titleParams;
        return this;
    }

}
