/*
 * One processed line of a register: the register it belongs to, its input data and the processing
 * result, each serialized as an XML attribute. Setters return this, and setId is overridden only
 * to return RegisterItem.
 */
package ru.seltevo.bgbilling.kernel.integration.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.common.model.Id;

/**
 * Обработанная запись реестра: исходные данные и результат обработки.
 */
public class RegisterItem
    extends Id
{
    /**
     * Links the item to a Register by that register's id; it is 0 until set.
     */
    private int registerId;
    private String data;
    private String result;

    @XmlAttribute
    public int getRegisterId()
    {
        return registerId;
    }

    @XmlAttribute
    public String getData()
    {
        return data;
    }

    @XmlAttribute
    public String getResult()
    {
        return result;
    }

    @Override
    public RegisterItem setId( int id )
    {
        super.setId( id );
        return this;
    }

    public RegisterItem setRegisterId( int registerId )
    {
        this.registerId = registerId;
        return this;
    }

    public RegisterItem setData( String data )
    {
        this.data = data;
        return this;
    }

    public RegisterItem setResult( String result )
    {
        this.result = result;
        return this;
    }
}
