/*
 * Holds a city quarter as a directory entry. Per the DirectoryItem annotation, its changes are
 * announced through QuarterModifiedEvent and it is served by AddressService. The setters are
 * overridden only to return Quarter, so calls chain without casts, and from builds a copy by
 * chaining them.
 */
package ru.seltevo.oss.kernel.directories.address.common.bean;

import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItem;
import ru.seltevo.oss.kernel.directories.address.common.event.QuarterModifiedEvent;
import ru.seltevo.oss.kernel.directories.address.common.service.AddressService;

/**
 * Квартал в городе.
 */
@DirectoryItem(eventClass = QuarterModifiedEvent.class, serviceClass = AddressService.class)
public class Quarter extends CityItem
{
	public Quarter() {
	}
	
	/**
	 * Sets the id and title through the CityItem constructor, then attaches the city through the
	 * chaining setter.
	 */
	public Quarter( City city, int id, String title) {
		super( id, title );
		setCity( city );
	}
	
	@Override
	public Quarter setId( int id )
	{
		super.setId( id );
		return this;
	}
	
	@Override
	public Quarter setTitle( String title )
	{
		super.setTitle( title );
		return this;
	}
	
	@Override
	public Quarter setTitlePrefix( String titlePrefix )
	{
		super.setTitlePrefix( titlePrefix );
		return this;
	}
	
	@Override
	public Quarter setTitleSuffix( String titleSuffix )
	{
		super.setTitleSuffix( titleSuffix );
		return this;
	}
	
	@Override
	public Quarter setCityId( int cityId )
	{
		super.setCityId( cityId );
		return this;
	}
	
	@Override
	public Quarter setCity( City city )
	{
		super.setCity( city );
		return this;
	}
	
	/**
	 * Copies each field in turn and passes the source's city through City.from. The source must be
	 * non-null, because its getters are called straight away.
	 */
	public static Quarter from( Quarter quarter )
	{
		return new Quarter()
			.setId( quarter.getId() )
			.setTitle( quarter.getTitle() )
			.setTitlePrefix( quarter.getTitlePrefix() )
			.setTitleSuffix( quarter.getTitleSuffix() )
			.setCityId( quarter.getCityId() )
			.setCity( City.from( quarter.getCity() ) );
	}
}
