/*
 * Describes one link between a contract and a customer for XML exchange. The three ids are written
 * as attributes and the validity period as a child element. The setters chain as in the other
 * beans.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean.customer;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

import ru.seltevo.common.model.PeriodWithTime;

public class CustomerLink {

    /**
     * Numeric fields start at zero and the period starts as null; each keeps that value until its
     * setter is called.
     */
    private int contractId = 0;
    private long customerAccount = 0;
    private int customerId = 0;
    private PeriodWithTime period = null;

    /**
     * Explicit no-argument constructor, which JAXB needs to create instances when reading XML.
     */
    public CustomerLink() {
    }

    @XmlAttribute
    public int getContractId() {
        return contractId;
    }

    @XmlAttribute
    public long getCustomerAccount() {
        return customerAccount;
    }

    @XmlAttribute
    public int getCustomerId() {
        return customerId;
    }

    /**
     * Unlike the three numeric values, the period is marshalled as a nested element rather than an
     * attribute.
     */
    @XmlElement
    public PeriodWithTime getPeriod() {
        return period;
    }

    public CustomerLink setContractId(int contractId) {
        this.contractId = contractId;
        return this;
    }

    public CustomerLink setCustomerAccount(long customerAccount) {
        this.customerAccount = customerAccount;
        return this;
    }

    public CustomerLink setCustomerId(int customerId) {
        this.customerId = customerId;
        return this;
    }

    public CustomerLink setPeriod(PeriodWithTime period) {
        this.period = period;
        return this;
    }
}
