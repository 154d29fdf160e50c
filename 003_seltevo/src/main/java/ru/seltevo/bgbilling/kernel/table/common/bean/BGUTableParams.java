/*
 * Carries the request parameters for a table query: module and contract ids, an optional page and
 * period, sort keys, and a list of free-form key/value pairs. Fluent setters and addParam build it
 * up. optParam, optParamValue and get read the pairs back by key, always taking the first match in
 * list order.
 */
package ru.seltevo.bgbilling.kernel.table.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;

public class BGUTableParams {

    public BGUTableParams() {
    }

    /**
     * Sets only the contract id; moduleId stays 0 and page and period stay null.
     */
    public BGUTableParams(int contractId) {
        this.contractId = contractId;
    }

    private int moduleId = 0;
    private int contractId = 0;

    private Page page = null;
    private Period period = null;
    private String[] sort;
    /**
     * Starts as an empty ArrayList so addParam works right after construction. setParams swaps in
     * the given list, and later addParam calls add to that list.
     */
    private List<KeyValue> params = new ArrayList<>();

    @XmlElement
    public String[] getSort() {
        return sort;
    }

    public BGUTableParams setSort(String[] sort) {
        this.sort = sort;
        return this;
    }

    @XmlAttribute
    public int getModuleId() {
        return moduleId;
    }

    public BGUTableParams setModuleId(int moduleId) {
        this.moduleId = moduleId;
        return this;
    }

    @XmlAttribute
    public int getContractId() {
        return contractId;
    }

    public BGUTableParams setContractId(int contractId) {
        this.contractId = contractId;
        return this;
    }

    @XmlElement
    public Page getPage() {
        return page;
    }

    public BGUTableParams setPage(Page page) {
        this.page = page;
        return this;
    }

    @XmlElement
    public Period getPeriod() {
        return period;
    }

    public BGUTableParams setPeriod(Period period) {
        this.period = period;
        return this;
    }

    @XmlElement
    public List<KeyValue> getParams() {
        return params;
    }

    public BGUTableParams setParams(List<KeyValue> params) {
        this.params = params;
        return this;
    }

    public BGUTableParams addParam(String key, String value) {
        this.params.add(new KeyValue(key, value));
        return this;
    }

    /**
     * Stores the int as its decimal text, so addParam("limit", 7) later reads back as "7".
     */
    public BGUTableParams addParam(String key, int value) {
        this.params.add(new KeyValue(key, String.valueOf(value)));
        return this;
    }

    public Optional<KeyValue> optParam(String optParamName) {
        // When a key was added twice, the earlier pair is returned and later ones are never seen.
        return params.stream().filter(keyValue -> keyValue.getKey().equals(optParamName)).findFirst();
    }

    public Optional<String> optParamValue(String optParamName) {
        // A matching pair whose value is null maps to an empty Optional, exactly like a missing
        // key, because Optional.map drops null results.
        return Optional.ofNullable(params.stream().filter(keyValue -> keyValue.getKey().equals(optParamName)).findFirst().map(keyValue -> keyValue.getValue()).orElse(null));
    }

    public String get(String keyName) {
        return this.get(keyName, null);
    }

    /**
     * For example, get("limit", "10") returns "10" when no "limit" pair exists or its value is
     * null, and returns the stored text otherwise.
     */
    public String get(String optParamName, String defaultValue) {
        return optParamValue(optParamName).orElse(defaultValue);
    }
}
