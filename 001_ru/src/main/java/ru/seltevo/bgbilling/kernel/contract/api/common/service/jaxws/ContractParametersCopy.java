/*
 * Request wrapper for the contractParametersCopy operation, carrying a source contract, a target
 * contract, the parameter identifiers to copy and a replace flag. propOrder fixes the child
 * element order as fromContractId, toContractId, parameterIds, replaceMode, and JAXB writes them
 * in that sequence.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

/**
 * JAX-B for 'contractParametersCopy' method.
 */
@XmlRootElement(name = "contractParametersCopy", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractParametersCopy", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = { "fromContractId", "toContractId",
        "parameterIds", "replaceMode" })
public class ContractParametersCopy {

    @XmlElement(name = "fromContractId", namespace = "")
    private int fromContractId;
    @XmlElement(name = "toContractId", namespace = "")
    private int toContractId;
    // Each identifier becomes its own repeated parameterIds element; the setter keeps the caller's
    // list object itself, so later changes to that list show up in what is marshalled.
    @XmlElement(name = "parameterIds", namespace = "")
    private List<Integer> parameterIds;
    // A primitive boolean, so an absent replaceMode element reads as false.
    @XmlElement(name = "replaceMode", namespace = "")
    private boolean replaceMode;

    public int getFromContractId() {
        return fromContractId;
    }

    public void setFromContractId(int fromContractId) {
        this.fromContractId = fromContractId;
    }

    public int getToContractId() {
        return toContractId;
    }

    public void setToContractId(int toContractId) {
        this.toContractId = toContractId;
    }

    public List<Integer> getParameterIds() {
        return parameterIds;
    }

    public void setParameterIds(List<Integer> parameterIds) {
        this.parameterIds = parameterIds;
    }

    public boolean isReplaceMode() {
        return replaceMode;
    }

    public void setReplaceMode(boolean replaceMode) {
        this.replaceMode = replaceMode;
    }
}
