/*
 * Bean for a tariff option activated on a contract. It extends Id with the contract and option
 * ids, the option's title and comment, the active interval, the deactivation time and an amount.
 * All eight fields are XML attributes, and every setter returns this.
 */
package ru.seltevo.bgbilling.kernel.tariff.option.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.math.BigDecimal;
import java.util.Date;

import ru.seltevo.common.model.Id;

/**
 * Тарифная опция, активированная на договоре.
 */
public class ContractTariffOption
    extends Id
{
    private int contractId;
    /**
     * optionId refers to the option; optionTitle and optionComment are kept as separate fields
     * rather than being read through optionId.
     */
    private int optionId;
    private String optionTitle;
    private String optionComment;
    /**
     * timeFrom and timeTo bound the option's active interval; the setters store them without
     * comparing them.
     */
    private Date timeFrom;
    private Date timeTo;
    /**
     * deactivatedTime is kept apart from timeTo and stays null until set.
     */
    private Date deactivatedTime;
    /**
     * BigDecimal keeps the amount exact: 0.10 plus 0.20 gives 0.30, with no binary rounding. It
     * stays null until set.
     */
    private BigDecimal summa;

    @XmlAttribute
    public int getContractId()
    {
        return contractId;
    }

    @XmlAttribute
    public int getOptionId()
    {
        return optionId;
    }

    @XmlAttribute
    public String getOptionTitle()
    {
        return optionTitle;
    }

    @XmlAttribute
    public String getOptionComment()
    {
        return optionComment;
    }

    @XmlAttribute
    public Date getTimeFrom()
    {
        return timeFrom;
    }

    @XmlAttribute
    public Date getTimeTo()
    {
        return timeTo;
    }

    @XmlAttribute
    public Date getDeactivatedTime()
    {
        return deactivatedTime;
    }

    @XmlAttribute
    public BigDecimal getSumma()
    {
        return summa;
    }

    /**
     * Overridden only to return ContractTariffOption, so setId can start a chain.
     */
    @Override
    public ContractTariffOption setId( int id )
    {
        super.setId( id );
        return this;
    }

    public ContractTariffOption setContractId( int contractId )
    {
        this.contractId = contractId;
        return this;
    }

    public ContractTariffOption setOptionId( int optionId )
    {
        this.optionId = optionId;
        return this;
    }

    public ContractTariffOption setOptionTitle( String optionTitle )
    {
        this.optionTitle = optionTitle;
        return this;
    }

    public ContractTariffOption setOptionComment( String optionComment )
    {
        this.optionComment = optionComment;
        return this;
    }

    public ContractTariffOption setTimeFrom( Date timeFrom )
    {
        this.timeFrom = timeFrom;
        return this;
    }

    public ContractTariffOption setTimeTo( Date timeTo )
    {
        this.timeTo = timeTo;
        return this;
    }

    public ContractTariffOption setDeactivatedTime( Date deactivatedTime )
    {
        this.deactivatedTime = deactivatedTime;
        return this;
    }

    public ContractTariffOption setSumma( BigDecimal summa )
    {
        this.summa = summa;
        return this;
    }
}
