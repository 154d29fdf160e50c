/*
 * An IdTitle whose setters are overridden only to return Country, so from can build a copy in one
 * chain.
 */
package ru.seltevo.oss.kernel.directories.address.common.bean;

import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItem;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.oss.kernel.directories.address.common.event.CountryModifiedEvent;
import ru.seltevo.oss.kernel.directories.address.common.service.AddressService;

@DirectoryItem(eventClass = CountryModifiedEvent.class, serviceClass = AddressService.class)
public class Country
    extends IdTitle
{
    @Override
    public Country setId( int id )
    {        
        super.setId( id );
        return this;
    }

    @Override
    public Country setTitle( String title )    
    {
        super.setTitle( title );
        return this;
    }

    /**
     * The copy holds the same id and title but is a separate object; a null argument throws
     * NullPointerException.
     */
    public static Country from( Country country ) {
        return new Country()
            .setId( country.getId() )
            .setTitle( country.getTitle() );
    }
}
