/*
 * Holds a customer-facing view of one contract for XML exchange. JAXB reads the four values
 * through the annotated getters as XML attributes. Each setter returns the same instance, so an
 * object can be filled in one chained expression.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean.customer;

import jakarta.xml.bind.annotation.XmlAttribute;

public class CustomerContract {

    private int contractId;
    private String title;
    private String comment;
    /**
     * Starts at zero, so an object whose account was never set still reports 0.
     */
    private long account = 0;

    @XmlAttribute
    public long getAccount() {
        return account;
    }

    @XmlAttribute
    public String getComment() {
        return comment;
    }

    @XmlAttribute
    public int getContractId() {
        return contractId;
    }

    @XmlAttribute
    public String getTitle() {
        return title;
    }

    /**
     * Returning this rather than void lets setter calls be chained.
     */
    public CustomerContract setAccount(long account) {
        this.account = account;
        return this;
    }

    public CustomerContract setComment(String comment) {
        this.comment = comment;
        return this;
    }

    public CustomerContract setContractId(int contractId) {
        this.contractId = contractId;
        return this;
    }

    public CustomerContract setTitle(String title) {
        this.title = title;
        return this;
    }
}
