/*
 * Holds one status period of a contract: the status code, a from-to date range, an object id, a
 * comment and a user id, with the record id inherited from Id. It converts to and from JSON,
 * writing dates as dd.MM.yyyy strings. clone makes a copy whose id is reset to 0.
 */
package ru.seltevo.bgbilling.kernel.contract.status.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.Date;

import org.json.JSONObject;

import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.model.Id;
import ru.seltevo.common.util.DebugUtils;

public class ContractStatus extends Id
{
    private int contractId;
    /**
     * objectId and userId start at 0 and comment at an empty string, so a fresh instance has no
     * null comment.
     */
    private int objectId = 0;
    private int status;
    private Date dateFrom;
    private Date dateTo;
    private String comment = "";
    private int userId = 0;

    /**
     * Copies every field except id, which is set to 0, and userId, which is left at its default of
     * 0. The Date objects are shared with the original rather than copied, so changing one in
     * place changes both.
     */
    @Override
    public ContractStatus clone()
    {
        return new ContractStatus()
                .setId( 0 )
                .setContractId( contractId )
                .setObjectId( objectId )
                .setStatus( status )
                .setDateFrom( dateFrom )
                .setDateTo( dateTo )
                .setComment( comment );
    }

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
    public Date getDateFrom()
    {
        return dateFrom;
    }

    @XmlAttribute
    public Date getDateTo()
    {
        return dateTo;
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

    public int getUserId()
    {
        return userId;
    }

    public ContractStatus setComment(String comment)
    {
        this.comment = comment;
        return this;
    }

    public ContractStatus setContractId(int contractId)
    {
        this.contractId = contractId;
        return this;
    }

    public ContractStatus setDateFrom(Date dateFrom)
    {
        this.dateFrom = dateFrom;
        return this;
    }

    public ContractStatus setDateTo(Date dateTo)
    {
        this.dateTo = dateTo;
        return this;
    }

    public ContractStatus setId(int id)
    {
        super.setId( id );
        return this;
    }

    public ContractStatus setObjectId(int objectId)
    {
        this.objectId = objectId;
        return this;
    }
    
    public ContractStatus setStatus(int status)
    {
        this.status = status;
        return this;
    }

    public ContractStatus setUserId(int userId)
    {
        this.userId = userId;
        return this;
    }

    /**
     * userId is not written. Dates keep only day, month and four-digit year, so any time of day is
     * dropped and a round trip through fromJson does not restore it.
     */
    public JSONObject toJson()
    {
        return new JSONObject()
            .put( "id", getId() )
            .put( "contractId", contractId )
            .put( "objectId", objectId )
            .put( "status", status )
            .put( "dateFrom", TimeUtils.format( dateFrom, "dd.MM.yyyy" ) )
            .put( "dateTo", TimeUtils.format( dateTo, "dd.MM.yyyy" ) )
            .put( "comment", comment );
    }

    @Override
    public String toString()
    {
        return DebugUtils.dumpObject( this );
    }

    /**
     * Missing keys fall back to org.json defaults: optInt gives 0 and optString gives an empty
     * string, so an absent id or status reads as 0. Dates are parsed with the same pattern toJson
     * writes. userId is never read and stays 0.
     */
    public static ContractStatus fromJson( JSONObject json )
    {
        return new ContractStatus()
            .setId( json.optInt( "id" ) )
            .setContractId( json.optInt( "contractId" ) )
            .setObjectId( json.optInt( "objectId" ) )
            .setStatus( json.optInt( "status" ) )
            .setDateFrom( TimeUtils.parseDate( json.optString( "dateFrom" ), "dd.MM.yyyy" ) )
            .setDateTo( TimeUtils.parseDate( json.optString( "dateTo" ), "dd.MM.yyyy" ) )
            .setComment( json.optString( "comment" ) );
    }

}
