/*
 * Holds one activation of an option on a contract as a mutable JAXB bean: the contract, the
 * option, the activation mode, the charge sum, the period, a comment and the web flag. Every
 * getter is annotated for XML, six as attributes and the period as a child element. Every setter
 * returns this, so a caller can fill an instance in one chained expression.
 */
package ru.seltevo.bgbilling.kernel.tariff.option.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.math.BigDecimal;

import ru.seltevo.common.model.Period;

/**
 * As a root element, an instance can be marshalled on its own rather than only inside another
 * bean.
 */
@XmlRootElement
public class ContractTariffOptionData 
{
    /**
     * Идентифиактор договора
     */
    private int contractId;
    
    /**
     * Идентификатор услуги
     */
    private int optionId;

    /**
     * Тип активации.
     */
    private int modeId;
    
    /**
     * Сумма
     */
    private BigDecimal chargeSum;

    /**
     * Период для абоненской платы.
     */
    private Period period;

    /**
     * Комментарий
     */
    private String comment;

    /**
     * Управление услугой в веб сервисе 
     */
    private boolean web = false;
    
//--- геттеры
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
    public int getModeId()
    {
        return modeId;
    }
    
    @XmlAttribute
    public BigDecimal getChargeSum()
    {
        return chargeSum;
    }
    
    /**
     * Period is a compound type, so it is written as a nested element and not as an attribute.
     */
    @XmlElement
    public Period getPeriod()
    {
        return period;
    }

    @XmlAttribute
    public String getComment()
    {
        return comment;
    }
    
    /**
     * web starts as false, so it reads false unless setWeb(true) was called.
     */
    @XmlAttribute
    public boolean isWeb()
    {
        return web;
    }
    
//--- Сеттеры
    public ContractTariffOptionData setContractId(int contractId)
    {
        // For example, new ContractTariffOptionData().setContractId(5).setOptionId(2).setModeId(1)
        // builds one instance without temporary variables.
        this.contractId = contractId;
        return this;
    }
    
    public ContractTariffOptionData setOptionId(int optionId)
    {
        this.optionId = optionId;
        return this;
    }
    
    public ContractTariffOptionData setModeId(int modeId)
    {
        this.modeId = modeId;
        return this;
    }
    
    public ContractTariffOptionData setChargeSum(BigDecimal chargeSum)
    {
        this.chargeSum = chargeSum;
        return this;
    }
    
    public ContractTariffOptionData setPeriod(Period period)
    {
        this.period = period;
        return this;
    }

    public ContractTariffOptionData setComment(String comment)
    {
        this.comment = comment;
        return this;
    }
    
    public ContractTariffOptionData setWeb(boolean web)
    {
        this.web = web;
        return this;
    }
}
