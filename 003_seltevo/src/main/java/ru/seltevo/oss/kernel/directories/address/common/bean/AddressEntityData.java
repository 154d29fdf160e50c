/*
 * Holds one address directory record as a mutable JAXB bean: the scalar properties are written as
 * XML attributes and the parameter list as param elements inside a params wrapper element. Each
 * setter returns this, so a record can be filled in one chained expression.
 */
package ru.seltevo.oss.kernel.directories.address.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Запись адресного справочника для редактора: вид записи, её код, название с префиксом и
 * суффиксом, код родителя (страны у города, города у улицы, района и квартала, улицы у дома) и
 * дополнительные параметры.
 */
public class AddressEntityData
{
    private AddressEntityType addressEntityType;
    /**
     * Both ids are primitive ints, so an id never set reads as 0.
     */
    private int recordId;
    private int parentId;
    /**
     * Titles start as empty strings rather than null, so a record built without them still carries
     * empty title attributes.
     */
    private String title = "";
    private String titlePrefix = "";
    private String titleSuffix = "";
    /**
     * Starts as an empty list, and the getter returns this same list, so callers can add
     * parameters to it directly.
     */
    private List<AddressEntityParam> params = new ArrayList<>();

    @XmlAttribute
    public AddressEntityType getAddressEntityType()
    {
        return addressEntityType;
    }

    @XmlAttribute
    public int getRecordId()
    {
        return recordId;
    }

    @XmlAttribute
    public int getParentId()
    {
        return parentId;
    }

    @XmlAttribute
    public String getTitle()
    {
        return title;
    }

    @XmlAttribute
    public String getTitlePrefix()
    {
        return titlePrefix;
    }

    @XmlAttribute
    public String getTitleSuffix()
    {
        return titleSuffix;
    }

    @XmlElementWrapper(name = "params")
    @XmlElement(name = "param")
    public List<AddressEntityParam> getParams()
    {
        return params;
    }

    public AddressEntityData setAddressEntityType( AddressEntityType addressEntityType )
    {
        this.addressEntityType = addressEntityType;
        return this;
    }

    public AddressEntityData setRecordId( int recordId )
    {
        this.recordId = recordId;
        return this;
    }

    public AddressEntityData setParentId( int parentId )
    {
        this.parentId = parentId;
        return this;
    }

    public AddressEntityData setTitle( String title )
    {
        this.title = title;
        return this;
    }

    public AddressEntityData setTitlePrefix( String titlePrefix )
    {
        this.titlePrefix = titlePrefix;
        return this;
    }

    public AddressEntityData setTitleSuffix( String titleSuffix )
    {
        this.titleSuffix = titleSuffix;
        return this;
    }

    public AddressEntityData setParams( List<AddressEntityParam> params )
    {
        // The list is stored as given, not copied; passing null makes getParams return null.
        this.params = params;
        return this;
    }
}
