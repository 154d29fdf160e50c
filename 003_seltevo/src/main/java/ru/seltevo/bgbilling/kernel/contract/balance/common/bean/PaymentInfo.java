/*
 * Carries extra text attached to a payment. The record has its own id from Id, and its setters
 * return this so it can be built in one chained expression.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

import ru.seltevo.common.model.Id;

/**
 * Дополнительная информация платежа.
 */
public class PaymentInfo
    extends Id
{
    /**
     * The id of the payment the text belongs to. It goes out as an XML attribute, while info is
     * written as a child element.
     */
    private int paymentId;
    private String info;

    @XmlAttribute
    public int getPaymentId()
    {
        return paymentId;
    }

    @XmlElement
    public String getInfo()
    {
        return info;
    }

    /**
     * Overridden only to narrow the return type, so chaining keeps PaymentInfo.
     */
    @Override
    public PaymentInfo setId( int id )
    {
        super.setId( id );
        return this;
    }

    public PaymentInfo setPaymentId( int paymentId )
    {
        this.paymentId = paymentId;
        return this;
    }

    public PaymentInfo setInfo( String info )
    {
        this.info = info;
        return this;
    }
}
