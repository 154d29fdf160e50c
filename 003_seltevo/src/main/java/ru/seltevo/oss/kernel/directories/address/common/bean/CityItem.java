/*
 * Keeps a city both as an object and as a numeric id, starting as null and 0; the two setters are
 * independent, so both must be set when they are to agree.
 */
package ru.seltevo.oss.kernel.directories.address.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

/**
 * Адресный элемент прикрепленный к городу
 */
public abstract class CityItem
    extends AddressPrefixSuffix
{
    private City city = null;
    /**
     * Protected, so subclasses may read or write it without the setter.
     */
    protected int cityId = 0;
    
    protected CityItem()
    {
        
    }
    
    protected CityItem( int id, String title )
    {
        super( id, title );
    }
    
    @XmlElement
    public City getCity()
    {
        return city;
    }
    @XmlAttribute
    public int getCityId()
    {
        return cityId;
    }
    public CityItem setCity( City city )
    {
        this.city = city;
        return this;
    }
    public CityItem setCityId( int cityId )
    {
        this.cityId = cityId;
        return this;
    }
}
