/*
 * A city entry with optional title prefix and suffix, the id of its country, a position index and
 * an optional Country object. The Country object and countryId are independent: setCountry does
 * not change countryId, nor the reverse. Setters return City so chains keep that type.
 */
package ru.seltevo.oss.kernel.directories.address.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItem;
import ru.seltevo.oss.kernel.directories.address.common.event.CityModifiedEvent;
import ru.seltevo.oss.kernel.directories.address.common.service.AddressService;

@DirectoryItem(eventClass = CityModifiedEvent.class, serviceClass = AddressService.class)
public class City
    extends AddressPrefixSuffix
{
    private int countryId;
    private int positionIndex;
    /**
     * Null until setCountry is called, so callers of getCountry must allow null.
     */
    private Country country = null;
    
    @XmlAttribute
    public int getCountryId()
    {
        return countryId;
    }
    public City setCountryId( int countryId )
    {
        this.countryId = countryId;
        return this;
    }

    @XmlAttribute
    public int getPositionIndex()
    {
        return positionIndex;
    }
    public City setPositionIndex( int positionIndex )
    {
        this.positionIndex = positionIndex;
        return this;
    }
    public Country getCountry()
    {
        return country;
    }
    public City setCountry( Country country )
    {
        this.country = country;
        return this;
    }
    
    @Override
    public City setTitlePrefix( String titlePrefix )
    {
        super.setTitlePrefix( titlePrefix );
        return this;
    }
    @Override
    public City setTitleSuffix( String titleSuffix )
    {
        super.setTitleSuffix( titleSuffix );
        return this;
    }
    @Override
    public City setTitle( String title )
    {
        super.setTitle( title );
        return this;
    }
    @Override
    public City setId( int id )
    {
        super.setId( id );
        return this;
    }

    /**
     * Only the Country is copied. Country.from reads from its argument, so a null country
     * is kept as null.
     */
    public static City from( City city ) {
        // The copy's country is a new Country with the same id and title, so later changes to it
        // do not reach the source.
        return new City()
            .setId( city.getId() )
            .setTitle( city.getTitle() )
            .setTitlePrefix( city.getTitlePrefix() )
            .setTitleSuffix( city.getTitleSuffix() )
            .setCountryId( city.getCountryId() )
            .setPositionIndex( city.getPositionIndex() )
            .setCountry( city.getCountry() == null ? null : Country.from( city.getCountry() ) );
    }
}
