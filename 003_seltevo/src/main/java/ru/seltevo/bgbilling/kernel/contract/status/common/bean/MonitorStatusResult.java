/*
 * Forms one row of the status monitor search result: the contract's id, title and comment, the
 * status title and date, and the balance. All six values are JAXB attributes, and setters return
 * this so a row is filled in one chain.
 */
package ru.seltevo.bgbilling.kernel.contract.status.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Строка результата поиска монитора статусов.
 */
public class MonitorStatusResult
{
    /**
     * Defaults to 0 when setContractId is not called.
     */
    private int contractId;
    private String contractTitle;
    private String comment;
    private String statusTitle;
    /**
     * Null until set; the same Date instance is stored and returned, so changing it alters the
     * row.
     */
    private Date statusDate;
    /**
     * BigDecimal keeps the amount exact; it stays null, not zero, when setBalance is never called,
     * so readers must allow for an absent balance.
     */
    private BigDecimal balance;

    @XmlAttribute
    public int getContractId()
    {
        return contractId;
    }

    @XmlAttribute
    public String getContractTitle()
    {
        return contractTitle;
    }

    @XmlAttribute
    public String getComment()
    {
        return comment;
    }

    @XmlAttribute
    public String getStatusTitle()
    {
        return statusTitle;
    }

    @XmlAttribute
    public Date getStatusDate()
    {
        return statusDate;
    }

    @XmlAttribute
    public BigDecimal getBalance()
    {
        return balance;
    }

    public MonitorStatusResult setContractId( int contractId )
    {
        this.contractId = contractId;
        return this;
    }

    public MonitorStatusResult setContractTitle( String contractTitle )
    {
        this.contractTitle = contractTitle;
        return this;
    }

    public MonitorStatusResult setComment( String comment )
    {
        this.comment = comment;
        return this;
    }

    public MonitorStatusResult setStatusTitle( String statusTitle )
    {
        this.statusTitle = statusTitle;
        return this;
    }

    public MonitorStatusResult setStatusDate( Date statusDate )
    {
        this.statusDate = statusDate;
        return this;
    }

    public MonitorStatusResult setBalance( BigDecimal balance )
    {
        this.balance = balance;
        return this;
    }
}
