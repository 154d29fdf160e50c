package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * JAX-B for 'contractCardXml' method.
 */
@XmlRootElement(name = "contractCardXml", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractCardXml", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = { "contractId", "contractCardKey",
        "contentType" })
public class ContractCardXml {
    // Child elements have an empty namespace, so they are unqualified and are written in the
    // propOrder sequence contractId, contractCardKey, contentType; an absent contractId unmarshals
    // as 0.
    @XmlElement(name = "contractId", namespace = "")
    private int contractId;
    @XmlElement(name = "contractCardKey", namespace = "")
    private String contractCardKey;
    @XmlElement(name = "contentType", namespace = "")
    private String contentType;

    public int getContractId() {
        return contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    public String getContractCardKey() {
        return contractCardKey;
    }

    public void setContractCardKey(String contractCardKey) {
        this.contractCardKey = contractCardKey;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
