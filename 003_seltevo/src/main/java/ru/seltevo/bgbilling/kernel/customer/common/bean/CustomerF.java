/*
 * Holds the data of an individual customer for JAXB: names, INN, gender and birthday as attributes
 * and the contacts as a nested element. Setters return this so the object is filled in one chain;
 * nothing here reads JSON, so every value arrives through a setter.
 */
package ru.seltevo.bgbilling.kernel.customer.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

/**
 * Клиент - физическое лицо; дата рождения хранится текстом, как в данных клиента.
 */
public class CustomerF
{
    private String nameFirst;
    private String nameLast;
    private String nameMiddle;
    private String inn;
    /**
     * Free text: the class accepts any string, with no fixed set of values.
     */
    private String gender;
    /**
     * No parsing or format check happens here; whatever string is set is written out unchanged.
     */
    private String birthday;
    /**
     * Null until setContact is called; JAXB then writes no contact element at all.
     */
    private CustomerContact contact;

    @XmlAttribute
    public String getNameFirst()
    {
        return nameFirst;
    }

    @XmlAttribute
    public String getNameLast()
    {
        return nameLast;
    }

    @XmlAttribute
    public String getNameMiddle()
    {
        return nameMiddle;
    }

    @XmlAttribute
    public String getInn()
    {
        return inn;
    }

    @XmlAttribute
    public String getGender()
    {
        return gender;
    }

    @XmlAttribute
    public String getBirthday()
    {
        return birthday;
    }

    @XmlElement
    public CustomerContact getContact()
    {
        return contact;
    }

    public CustomerF setNameFirst( String nameFirst )
    {
        this.nameFirst = nameFirst;
        return this;
    }

    public CustomerF setNameLast( String nameLast )
    {
        this.nameLast = nameLast;
        return this;
    }

    public CustomerF setNameMiddle( String nameMiddle )
    {
        this.nameMiddle = nameMiddle;
        return this;
    }

    public CustomerF setInn( String inn )
    {
        this.inn = inn;
        return this;
    }

    public CustomerF setGender( String gender )
    {
        this.gender = gender;
        return this;
    }

    public CustomerF setBirthday( String birthday )
    {
        this.birthday = birthday;
        return this;
    }

    public CustomerF setContact( CustomerContact contact )
    {
        this.contact = contact;
        return this;
    }
}
