/*
 * A node in the geographic code tree that also carries a cost as a BigDecimal, which stays null
 * until set. Tree lookup and code parsing come from AbstractGeographicCode.
 */
package ru.seltevo.bgbilling.kernel.base.phone.common.bean;

import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.math.BigDecimal;

@XmlRootElement
@XmlSeeAlso(AbstractGeographicCode.class)
public class CostMapItem extends AbstractGeographicCode<CostMapItem>
{
    private BigDecimal cost;

    public CostMapItem()
    {
    }

    /**
     * Получение стоимости
     * @return стоимость.
     */
    public BigDecimal getCost()
    {
        return cost;
    }

    @Override
    public CostMapItem setCode( String code )
    {
        // The parent setCode splits the code into a prefix and a range. It throws
        // IllegalArgumentException when a code ending in ')' does not match the digits(from-to)
        // form. This override only narrows the return type.
        super.setCode( code );
        return this;
    }

    /**
     * Установка стоимости
     * @param cost стоимость.
     * @return текущий объект
     */
    public CostMapItem setCost( BigDecimal cost )
    {
        this.cost = cost;
        return this;
    }
}
