/*
 * Holds the data of a legal entity customer for JAXB: name, tax codes and addresses as attributes,
 * and the director, bank records and contacts as nested elements. Setters return this so the
 * object is filled in one chain; the nested parts match what CustomerDirector.fromJson,
 * CustomerBankInfo.forCustomer and CustomerContact.fromJson produce.
 */
package ru.seltevo.bgbilling.kernel.customer.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

import java.util.List;

/**
 * Клиент - юридическое лицо.
 */
public class CustomerU
{
    private String name;
    private String inn;
    private String kpp;
    private String address;
    private String postAddress;
    private CustomerDirector director;
    /**
     * Unlike the lists in CustomerContact, this field has no initial value, so getBanks returns
     * null until setBanks is called; forCustomer, by contrast, gives an empty list when the JSON
     * has no bank section.
     */
    private List<CustomerBankInfo> banks;
    private CustomerContact contact;

    @XmlAttribute
    public String getName()
    {
        return name;
    }

    @XmlAttribute
    public String getInn()
    {
        return inn;
    }

    @XmlAttribute
    public String getKpp()
    {
        return kpp;
    }

    @XmlAttribute
    public String getAddress()
    {
        return address;
    }

    @XmlAttribute
    public String getPostAddress()
    {
        return postAddress;
    }

    @XmlElement
    public CustomerDirector getDirector()
    {
        return director;
    }

    /**
     * Each record becomes one repeated banks element.
     */
    @XmlElement
    public List<CustomerBankInfo> getBanks()
    {
        return banks;
    }

    @XmlElement
    public CustomerContact getContact()
    {
        return contact;
    }

    public CustomerU setName( String name )
    {
        this.name = name;
        return this;
    }

    public CustomerU setInn( String inn )
    {
        this.inn = inn;
        return this;
    }

    public CustomerU setKpp( String kpp )
    {
        this.kpp = kpp;
        return this;
    }

    public CustomerU setAddress( String address )
    {
        this.address = address;
        return this;
    }

    public CustomerU setPostAddress( String postAddress )
    {
        this.postAddress = postAddress;
        return this;
    }

    public CustomerU setDirector( CustomerDirector director )
    {
        this.director = director;
        return this;
    }

    public CustomerU setBanks( List<CustomerBankInfo> banks )
    {
        this.banks = banks;
        return this;
    }

    public CustomerU setContact( CustomerContact contact )
    {
        this.contact = contact;
        return this;
    }
}
