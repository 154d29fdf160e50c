/*
 * Describes one house as an address directory entry: optional IdTitle references to its country,
 * city, street, area and quarter, a number split into an integer and a fraction string, plus
 * postal index, comment, amount, pod count and free-form params. Setters return this for chaining,
 * and the set*Id methods create the referenced IdTitle on first use. setHouseAndFrac and
 * getHouseAndFrac split a typed number at its first non-digit, while getHouseFrac joins the parts
 * back into display text. Getters marked with jakarta.xml.bind annotations are bound as XML
 * attributes or elements.
 */
package ru.seltevo.oss.kernel.directories.address.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

import java.util.Map;
import java.util.Optional;

import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItem;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Id;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.oss.kernel.directories.address.common.event.HouseModifiedEvent;
import ru.seltevo.oss.kernel.directories.address.common.service.AddressService;

@DirectoryItem( eventClass = HouseModifiedEvent.class, serviceClass = AddressService.class )
public class House
    extends Id
{
    /**
     * Each reference may be null; the opt* accessors wrap it in Optional, and toString prints id 0
     * for a missing area, street or quarter.
     */
    private IdTitle country;
    private IdTitle city;
    private IdTitle street;
    private IdTitle area;
    private IdTitle quarter;
    /**
     * Numeric part of the number; getHouseFrac treats 0 or less as absent.
     */
    private int house;
    /**
     * Text after the numeric part, such as "a" or "/3"; setHouseAndFrac sets it to "" when the
     * input is all digits.
     */
    private String frac;
    private String comment;
    private String postIndex;
    private int amount;
    /**
     * Starts at 1 for every new House.
     */
    private int podCount = 1;

    /**
     * Null until setParams, which stores the given map itself.
     */
    private Map<String, String> params;

    @XmlAttribute
    public int getAmount()
    {
        return amount;
    }

    @XmlElement
    public IdTitle getArea()
    {
        return area;
    }

    @XmlElement
    public IdTitle getCity()
    {
        return city;
    }

    public String getComment()
    {
        return comment;
    }

    @XmlElement
    public IdTitle getCountry()
    {
        return country;
    }

    @XmlAttribute
    public String getFrac()
    {
        return frac;
    }

    @XmlAttribute
    public int getHouse()
    {
        return house;
    }

    @XmlAttribute
    public String getHouseFrac()
    {
        final StringBuilder buf = new StringBuilder();

        // A house of 0 or below adds nothing, so only the fraction shows.
        if( house > 0 )
        {
            buf.append( house );
        }
        if( frac != null && !frac.isEmpty() )
        {
            // A slash separates two numbers. Examples: 12 with "3" gives "12/3", 12 with "a" gives
            // "12a", 12 with "/3" gives "12/3", and 0 with "3" gives "/3".
            if( Character.isDigit( frac.charAt( 0 ) ) )
            {
                buf.append( '/' );
            }
            buf.append( frac );
        }

        return buf.toString();
    }

    public Map<String, String> getParams()
    {
        return params;
    }

    public int getPodCount()
    {
        return podCount;
    }

    @XmlAttribute
    public String getPostIndex()
    {
        return postIndex;
    }

    @XmlElement
    public IdTitle getQuarter()
    {
        return quarter;
    }

    @XmlElement
    public IdTitle getStreet()
    {
        return street;
    }

    public Optional<IdTitle> optArea()
    {
        return Optional.ofNullable( area );
    }

    public Optional<IdTitle> optCity()
    {
        return Optional.ofNullable( city );
    }

    public Optional<IdTitle> optCountry()
    {
        return Optional.ofNullable( country );
    }

    public Optional<IdTitle> optQuarter()
    {
        return Optional.ofNullable( quarter );
    }

    public Optional<IdTitle> optStreet()
    {
        return Optional.ofNullable( street );
    }

    public House setAmount( int amount )
    {
        this.amount = amount;
        return this;
    }

    public House setArea( IdTitle area )
    {
        // Stores the given object itself, so a later setAreaId changes its id for every holder of
        // it.
        this.area = area;
        return this;
    }

    public House setAreaId( int id )
    {
        final IdTitle area;
        // Reuses the existing area and changes only its id, so its title stays; a new IdTitle is
        // made only when area is null.
        if( this.area != null )
        {
            area = this.area;
        }
        else
        {
            this.area = area = new IdTitle();
        }
        area.setId( id );
        return this;
    }

    public House setCity( IdTitle city )
    {
        this.city = city;
        return this;
    }

    public House setCityId( int id )
    {
        final IdTitle city;
        // Same reuse-or-create rule as setAreaId.
        if( this.city != null )
        {
            city = this.city;
        }
        else
        {
            this.city = city = new IdTitle();
        }
        city.setId( id );
        return this;
    }

    public House setComment( String comment )
    {
        this.comment = comment;
        return this;
    }

    public House setCountry( IdTitle country )
    {
        this.country = country;
        return this;
    }

    public House setFrac( String frac )
    {
        this.frac = frac;
        return this;
    }

    public House setHouse( int house )
    {
        this.house = house;
        return this;
    }

    public House setHouseAndFrac( String houseAndFrac )
    {
        // Reset first so an all-digit input leaves an empty fraction rather than the previous one.
        frac = "";
        final StringBuilder str = new StringBuilder();

        // Digits up to the first non-digit form the number and the rest, from that character on,
        // becomes frac. Example: "12/3a" gives house 12 and frac "/3a", and getHouseFrac then
        // returns "12/3a". A null argument throws NullPointerException at length().
        for( int i = 0; i < houseAndFrac.length(); i++ )
        {
            final char ch = houseAndFrac.charAt( i );
            if( !Character.isDigit( ch ) )
            {
                frac = houseAndFrac.substring( i );
                break;
            }
            str.append( ch );
        }

        // Utils.parseInt receives 0 as its fallback; the digit string is empty when the input
        // starts with a non-digit, as in "a5".
        house = Utils.parseInt( str.toString(), 0 );

        return this;
    }

    @Override
    public House setId( int id )
    {
        super.setId( id );
        return this;
    }

    public House setParams( Map<String, String> params )
    {
        this.params = params;
        return this;
    }

    public House setPodCount( int podCount )
    {
        this.podCount = podCount;
        return this;
    }

    public House setPostIndex( String postIndex )
    {
        this.postIndex = postIndex;
        return this;
    }

    public House setQuarter( IdTitle quarter )
    {
        this.quarter = quarter;
        return this;
    }

    public House setQuarterId( int id )
    {
        final IdTitle quarter;
        // Same reuse-or-create rule as setAreaId.
        if( this.quarter != null )
        {
            quarter = this.quarter;
        }
        else
        {
            this.quarter = quarter = new IdTitle();
        }
        quarter.setId( id );
        return this;
    }

    public House setStreet( IdTitle street )
    {
        this.street = street;
        return this;
    }

    public House setStreetId( int id )
    {
        final IdTitle street;
        // Same reuse-or-create rule as setAreaId.
        if( this.street != null )
        {
            street = this.street;
        }
        else
        {
            this.street = street = new IdTitle();
        }
        street.setId( id );
        return this;
    }

    @Override
    public String toString()
    {
        final StringBuffer buf = new StringBuffer();
        buf.append( "id=" ).append( getId() );
        buf.append( "; areaId=" ).append( area != null ? area.getId() : 0 );
        buf.append( "; streetId=" ).append( street != null ? street.getId() : 0 );
        buf.append( "; quarterId=" ).append( quarter != null ? quarter.getId() : 0 );
        buf.append( "; house=" ).append( house );
        buf.append( "; frac=" ).append( frac );
        buf.append( "; postIndex=" ).append( postIndex );
        buf.append( "; amount=" ).append( amount );
        buf.append( "; comment=" ).append( comment );
        return buf.toString();
    }

    public static House from( House house )
    {
        // A null address reference stays null in the copy. podCount and params are not
        // copied, so the copy gets podCount 1 and null params.
        return new House()
            .setId( house.getId() )
            .setHouse( house.getHouse() )
            .setFrac( house.getFrac() )
            .setComment( house.getComment() )
            .setPostIndex( house.getPostIndex() )
            .setAmount( house.getAmount() )
            .setCountry( house.optCountry().map( IdTitle::toIdTitle ).orElse( null ) )
            .setCity( house.optCity().map( IdTitle::toIdTitle ).orElse( null ) )
            .setStreet( house.optStreet().map( IdTitle::toIdTitle ).orElse( null ) )
            .setArea( house.optArea().map( IdTitle::toIdTitle ).orElse( null ) )
            .setQuarter( house.optQuarter().map( IdTitle::toIdTitle ).orElse( null ) );
    }

    /**
     * @param inputHouse номер дома в виде строки
     * @return Object[] - {"дом в виде числа", "дробь номера дома в виде строки"}
     */
    public static Object[] getHouseAndFrac( String inputHouse )
    {
        // Same split as setHouseAndFrac, but returned instead of stored: element 0 is an Integer
        // and element 1 the fraction String. Example: "15b" gives {15, "b"} and "7" gives {7, ""}.
        String inputFrac = "";
        final StringBuilder str = new StringBuilder();

        for( int i = 0; i < inputHouse.length(); i++ )
        {
            final char ch = inputHouse.charAt( i );
            if( !Character.isDigit( ch ) )
            {
                inputFrac = inputHouse.substring( i );
                break;
            }
            str.append( ch );
        }

        // Autoboxed to Integer when placed in the Object array.
        final int inputHouseInt = Utils.parseInt( str.toString(), 0 );
        return new Object[]{
            inputHouseInt,
            inputFrac,
        };
    }
}
