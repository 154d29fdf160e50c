/*
 * Records one error from a periodic process for JAXB transfer. Id supplies the record id, and
 * time, process title and contract id are attributes. The message text is a child element.
 * Setters, including the overridden setId, return this, so construction chains.
 */
package ru.seltevo.bgbilling.kernel.admin.errorlog.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

import java.util.Date;

import ru.seltevo.common.model.Id;

/**
 * Ошибка, возникшая при работе периодического процесса.
 */
public class PeriodicProcessErrorMessage
    extends Id
{
    private Date time;
    private String processTitle;
    /**
     * Zero when setContractId is never called.
     */
    private int contractId;
    private String message;

    @XmlAttribute
    public Date getTime()
    {
        return time;
    }

    @XmlAttribute
    public String getProcessTitle()
    {
        return processTitle;
    }

    @XmlAttribute
    public int getContractId()
    {
        return contractId;
    }

    @XmlElement
    public String getMessage()
    {
        return message;
    }

    /**
     * Returns this class instead of Id, so setId can start a chain that goes on to setTime and the
     * other setters.
     */
    @Override
    public PeriodicProcessErrorMessage setId( int id )
    {
        super.setId( id );
        return this;
    }

    public PeriodicProcessErrorMessage setTime( Date time )
    {
        this.time = time;
        return this;
    }

    public PeriodicProcessErrorMessage setProcessTitle( String processTitle )
    {
        this.processTitle = processTitle;
        return this;
    }

    public PeriodicProcessErrorMessage setContractId( int contractId )
    {
        this.contractId = contractId;
        return this;
    }

    public PeriodicProcessErrorMessage setMessage( String message )
    {
        this.message = message;
        return this;
    }
}
