/*
 * Value of a tariff variable for a date period, holding the variable id, both period bounds and
 * the value text. getPeriod and setPeriod view the two Date fields as one Period, so the bounds
 * can be read or written either way.
 */
package ru.seltevo.bgbilling.kernel.tariff.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlTransient;

import java.util.Date;

import javax.persistence.Column;

import ru.seltevo.common.model.Period;

/**
 * Значение тарифной переменной на период; null-граница периода - период открыт с этой стороны,
 * null-значение - значение берётся у родительской переменной.
 */
public class TariffVarValue
{
    private int tariffVarId;
    private Date dateFrom;
    private Date dateTo;
    private String value;

    @XmlAttribute
    public int getTariffVarId()
    {
        return tariffVarId;
    }

    /**
     * The Column annotation sits on the setter and maps the tariff_var_id column to it.
     */
    @Column( name = "tariff_var_id" )
    public TariffVarValue setTariffVarId( int tariffVarId )
    {
        this.tariffVarId = tariffVarId;
        return this;
    }

    @XmlAttribute
    public Date getDateFrom()
    {
        return dateFrom;
    }

    public TariffVarValue setDateFrom( Date dateFrom )
    {
        this.dateFrom = dateFrom;
        return this;
    }

    @XmlAttribute
    public Date getDateTo()
    {
        return dateTo;
    }

    public TariffVarValue setDateTo( Date dateTo )
    {
        this.dateTo = dateTo;
        return this;
    }

    @XmlAttribute
    public String getValue()
    {
        return value;
    }

    @Column( name = "value" )
    public TariffVarValue setValue( String value )
    {
        this.value = value;
        return this;
    }

    /**
     * Builds a new Period from the current bounds on each call. It is XmlTransient so the period
     * is not serialized again alongside the dateFrom and dateTo attributes.
     */
    @XmlTransient
    public Period getPeriod()
    {
        return new Period( dateFrom, dateTo );
    }

    /**
     * Заполняется из колонок date_from и date_to; null оставляет период открытым с обеих сторон.
     */
    public TariffVarValue setPeriod( Period period )
    {
        // A null period clears both bounds. Otherwise both bounds are copied from the Period; for
        // example, a period with a null end leaves dateTo null, open at that side.
        dateFrom = period != null ? period.getDateFrom() : null;
        dateTo = period != null ? period.getDateTo() : null;
        return this;
    }
}
