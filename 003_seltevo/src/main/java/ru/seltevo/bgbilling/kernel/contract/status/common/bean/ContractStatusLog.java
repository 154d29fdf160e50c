/*
 * Holds one entry of a contract's status history: contract, object and status ids, three dates
 * named date1, date2 and date, the user id and a comment, with the record id inherited from Id.
 * Every getter is an XML attribute, so the record marshals as one element carrying only
 * attributes. Every setter returns this for chaining.
 */
package ru.seltevo.bgbilling.kernel.contract.status.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.Date;

import ru.seltevo.common.model.Id;

public class ContractStatusLog extends Id
{
    private int contractId;
    private int objectId;
    private int status;
    private Date date1;
    private Date date2;

    private int userId;
    private Date date;
    
    /**
     * The only field given a default, so an unset comment is empty rather than null; the other
     * fields start at 0 or null.
     */
    private String comment = "";

    /**
     * Unlike ContractStatus, the comment here is marshalled as an XML attribute.
     */
    @XmlAttribute
    public String getComment()
    {
        return comment;
    }

    @XmlAttribute
    public int getContractId()
    {
        return contractId;
    }
    
    @XmlAttribute
    public Date getDate()
    {
        return date;
    }

    @XmlAttribute
    public Date getDate1()
    {
        return date1;
    }

    @XmlAttribute
    public Date getDate2()
    {
        return date2;
    }

    @XmlAttribute
    public int getObjectId()
    {
        return objectId;
    }

    @XmlAttribute
    public int getStatus()
    {
        return status;
    }

    @XmlAttribute
    public int getUserId()
    {
        return userId;
    }

    public ContractStatusLog setComment(String comment)
    {
        this.comment = comment;
        return this;
    }

    public ContractStatusLog setContractId(int contractId)
    {
        this.contractId = contractId;
        return this;
    }

    public ContractStatusLog setDate(Date date)
    {
        this.date = date;
        return this;
    }

    public ContractStatusLog setDate1(Date date1)
    {
        this.date1 = date1;
        return this;
    }

    public ContractStatusLog setDate2(Date date2)
    {
        this.date2 = date2;
        return this;
    }

    /**
     * Re-declared to return ContractStatusLog so chains can continue with this class's setters.
     */
    public ContractStatusLog setId(int id)
    {
        super.setId( id );
        return this;
    }

    public ContractStatusLog setObjectId(int objectId)
    {
        this.objectId = objectId;
        return this;
    }

    public ContractStatusLog setStatus(int status)
    {
        this.status = status;
        return this;
    }

    public ContractStatusLog setUserId(int userId)
    {
        this.userId = userId;
        return this;
    }

}
