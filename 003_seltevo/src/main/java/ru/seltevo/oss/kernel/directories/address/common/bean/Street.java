/*
 * Holds a city street as a directory entry, like Quarter, plus a postal index that is exposed to
 * XML. The overridden setters only narrow the return type to Street, so from can copy every field
 * in one chain.
 */
package ru.seltevo.oss.kernel.directories.address.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItem;
import ru.seltevo.oss.kernel.directories.address.common.event.StreetModifiedEvent;
import ru.seltevo.oss.kernel.directories.address.common.service.AddressService;

/**
 * Улица в городе.
 */
@DirectoryItem(eventClass = StreetModifiedEvent.class, serviceClass = AddressService.class)
public class Street extends CityItem
{
	/**
	 * The postal index is kept as a String with no checks here, and it stays null until it is set.
	 */
	private String postIndex;
	
	public Street() {
	}
	
	public Street( City city, int id, String title) {
		super( id, title );
		setCity( city );
	}

	/**
	 * Marks the index to be written as an XML attribute of the street element when JAXB binds it.
	 */
	@XmlAttribute
	public String getPostIndex()
	{
		return postIndex;
	}
	
	public Street setPostIndex( String postIndex )
	{
		this.postIndex = postIndex;
		return this;
	}
	
	@Override
	public Street setId( int id )
	{
		super.setId( id );
		return this;
	}
	
	@Override
	public Street setTitle( String title )
	{
		super.setTitle( title );
		return this;
	}
	
	@Override
	public Street setTitlePrefix( String titlePrefix )
	{
		super.setTitlePrefix( titlePrefix );
		return this;
	}
	
	@Override
	public Street setTitleSuffix( String titleSuffix )
	{
		super.setTitleSuffix( titleSuffix );
		return this;
	}
	
	@Override
	public Street setCityId( int cityId )
	{
		super.setCityId( cityId );
		return this;
	}
	
	@Override
	public Street setCity( City city )
	{
		super.setCity( city );
		return this;
	}
	
	/**
	 * Unlike Quarter.from, this also copies the post index, and it sets the city before the city
	 * id, so setCityId is the last write in the chain.
	 */
	public static Street from( Street street )
	{
		return new Street()
			.setId( street.getId() )
			.setTitle( street.getTitle() )
			.setTitlePrefix( street.getTitlePrefix() )
			.setTitleSuffix( street.getTitleSuffix() )
			.setPostIndex( street.getPostIndex() )
			.setCity( City.from( street.getCity() ) )
			.setCityId( street.getCityId() );
	}
}
