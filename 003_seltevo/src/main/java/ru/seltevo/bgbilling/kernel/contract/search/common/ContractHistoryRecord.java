/*
 * One entry of a user's contract history, serialised by JAXB with all four fields as attributes;
 * setters return this so an entry can be built in a single chain.
 */
package ru.seltevo.bgbilling.kernel.contract.search.common;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.Date;

/**
 * Договор из истории открытых пользователем договоров.
 */
public class ContractHistoryRecord
{
    /**
     * Plain int, so an entry built without setContractId reports 0.
     */
    private int contractId;
    private String title;
    private String comment;
    /**
     * Null until set; setTime and getTime pass the same Date instance through, so changing it
     * afterwards alters the entry.
     */
    private Date time;

    @XmlAttribute
    public int getContractId()
    {
        return contractId;
    }

    @XmlAttribute
    public String getTitle()
    {
        return title;
    }

    @XmlAttribute
    public String getComment()
    {
        return comment;
    }

    @XmlAttribute
    public Date getTime()
    {
        return time;
    }

    public ContractHistoryRecord setContractId( int contractId )
    {
        this.contractId = contractId;
        return this;
    }

    public ContractHistoryRecord setTitle( String title )
    {
        this.title = title;
        return this;
    }

    public ContractHistoryRecord setComment( String comment )
    {
        this.comment = comment;
        return this;
    }

    public ContractHistoryRecord setTime( Date time )
    {
        this.time = time;
        return this;
    }
}
