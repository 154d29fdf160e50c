/*
 * Request wrapper for the contractIdTitleCommentGet operation, carrying one contract identifier as
 * the unqualified contractId child element.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * JAX-B for 'contractIdTitleCommentGet' method.
 */
@XmlRootElement(name = "contractIdTitleCommentGet", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractIdTitleCommentGet", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractIdTitleCommentGet {

    /**
     * A primitive int, so a message without contractId unmarshals to 0 rather than null; with a
     * single element no propOrder is needed.
     */
    @XmlElement(name = "contractId", namespace = "")
    private int contractId;

    public int getContractId() {
        return contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }
}
