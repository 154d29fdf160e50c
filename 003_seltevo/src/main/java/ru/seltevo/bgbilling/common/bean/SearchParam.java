/*
 * Mutable filter for searching payments: a contract id inherited from ContractId plus contract
 * title, payment type, method, status, time period, sort keys and page. Every setter returns this,
 * so a filter can be built in one chained expression. The JAXB annotations map the simple values
 * to XML attributes and the period, sort keys and page to child elements.
 */
package ru.seltevo.bgbilling.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentType;
import ru.seltevo.common.model.ContractId;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.PeriodWithTime;

public class SearchParam extends ContractId {

    /**
     * Starts at 0; the other fields start as null until set.
     */
    private int recordId = 0;
    private String contractTitle;
    private PaymentType type;
    private String method;
    private String status;
    private PeriodWithTime period;
    private String[] sort;
    private Page page;

    /**
     * Номер договора.
     *
     * @return Строка.
     */
    @XmlAttribute
    public String getContractTitle() {
        return contractTitle;
    }

    /**
     * Метод оплаты
     *
     * @return Оплата
     */
    @XmlAttribute
    public String getMethod() {
        return method;
    }

    /**
     * Страницы отфильтрованых данных.
     *
     * @return Страницы запроса.
     */
    @XmlElement
    public Page getPage() {
        return page;
    }

    /**
     * Интервал по времени платежа.
     *
     * @return Период.
     */
    @XmlElement
    public PeriodWithTime getPeriod() {
        return period;
    }

    /**
     * Идентификатор записи.
     *
     * @return Целочисленное значение.
     */
    public int getRecordId() {
        return recordId;
    }

    /**
     * Сортировка для отфильтрованых данных.
     *
     * @return Ключи сортировки.
     */
    @XmlElement
    public String[] getSort() {
        return sort;
    }

    /**
     * Статуст оплаты
     *
     * @return Статус
     */
    @XmlAttribute
    public String getStatus() {
        return status;
    }

    /**
     * тип оплаты
     *
     * @return Тип
     */
    @XmlAttribute
    public PaymentType getType() {
        return type;
    }

    /**
     * Narrows the inherited return type to SearchParam, so a chain that starts with setContractId
     * can go on with the setters declared here.
     */
    @Override
    public SearchParam setContractId(int contractId) {
        super.setContractId(contractId);
        return this;
    }

    public SearchParam setContractTitle(String contractTitle) {
        this.contractTitle = contractTitle;
        return this;
    }

    public SearchParam setMethod(String method) {
        this.method = method;
        return this;
    }

    public SearchParam setPage(Page page) {
        this.page = page;
        return this;
    }

    public SearchParam setPeriod(PeriodWithTime period) {
        this.period = period;
        return this;
    }

    public SearchParam setRecordId(int recordId) {
        this.recordId = recordId;
        return this;
    }

    /**
     * The array reference is stored as given, so later changes the caller makes to its elements
     * show through getSort.
     */
    public SearchParam setSort(String[] sort) {
        this.sort = sort;
        return this;
    }

    public SearchParam setStatus(String status) {
        this.status = status;
        return this;
    }

    public SearchParam setType(PaymentType type) {
        this.type = type;
        return this;
    }
}
