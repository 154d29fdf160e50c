/*
 * Links a customer id, an account number and a contract id as three XML attributes. Setters return
 * this for chaining.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean.customer;

import jakarta.xml.bind.annotation.XmlAttribute;

/**
 * Лицевой счёт клиента и договор, к которому он привязан (0 - не привязан).
 */
public class CustomerAccount
{
    private int customerId;
    /**
     * A long, unlike the int ids, so account numbers above Integer.MAX_VALUE fit.
     */
    private long account;
    /**
     * Stays 0 until setContractId is called.
     */
    private int contractId;

    @XmlAttribute
    public int getCustomerId()
    {
        return customerId;
    }

    @XmlAttribute
    public long getAccount()
    {
        return account;
    }

    @XmlAttribute
    public int getContractId()
    {
        return contractId;
    }

    public CustomerAccount setCustomerId( int customerId )
    {
        this.customerId = customerId;
        return this;
    }

    public CustomerAccount setAccount( long account )
    {
        this.account = account;
        return this;
    }

    public CustomerAccount setContractId( int contractId )
    {
        this.contractId = contractId;
        return this;
    }
}
