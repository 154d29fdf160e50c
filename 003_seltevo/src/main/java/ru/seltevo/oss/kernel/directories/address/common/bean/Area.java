/*
 * An address item bound to a city, whose setters override the inherited ones only to return Area,
 * so a chain of setters, as in from, keeps the Area type.
 */
package ru.seltevo.oss.kernel.directories.address.common.bean;

import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItem;
import ru.seltevo.oss.kernel.directories.address.common.event.AreaModifiedEvent;
import ru.seltevo.oss.kernel.directories.address.common.service.AddressService;

@DirectoryItem( eventClass = AreaModifiedEvent.class, serviceClass = AddressService.class )
public class Area
    extends CityItem
{
    public Area()
    {
        
    }

    /**
     * setCity stores the City object only; cityId stays 0 until setCityId is called.
     */
    public Area( City city, int id, String title )
    {
        super( id, title );
        setCity( city );        
    }

    @Override
    public Area setCity( City city )
    {
        super.setCity( city );
        return this;
    }

    @Override
    public Area setCityId( int cityId )
    {
        super.setCityId( cityId );
        return this;
    }

    @Override
    public Area setId( int id )
    {
        super.setId( id );
        return this;
    }

    @Override
    public Area setTitle( String title )
    {
        super.setTitle( title );
        return this;
    }

    @Override
    public Area setTitlePrefix( String titlePrefix )
    {
        super.setTitlePrefix( titlePrefix );
        return this;
    }

    @Override
    public Area setTitleSuffix( String titleSuffix )
    {
        super.setTitleSuffix( titleSuffix );
        return this;
    }
    
    /**
     * Copies id, titles and cityId, but the copy shares the same City object as the source rather
     * than a copy of it.
     */
    public static Area from( Area area ) {
        return new Area()
            .setId( area.getId() )
            .setTitle( area.getTitle() )
            .setTitlePrefix( area.getTitlePrefix() )
            .setTitleSuffix( area.getTitleSuffix() )
            .setCityId( area.getCityId() )
            .setCity( area.getCity() );
    }
}
