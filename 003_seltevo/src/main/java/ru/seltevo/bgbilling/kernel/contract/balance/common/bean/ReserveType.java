/*
 * Models a reserve type directory entry: an id and title plus a used flag. @DirectoryItem links it
 * to ReserveTypeModifiedEvent and ReserveService. setId and setTitle override the base ones only
 * to return ReserveType for chaining.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.bgbilling.kernel.contract.balance.common.event.ReserveTypeModifiedEvent;
import ru.seltevo.bgbilling.kernel.contract.balance.common.service.ReserveService;
import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItem;
import ru.seltevo.common.model.IdTitle;

/**
 * Бин для типов резервов.
 */
@DirectoryItem( eventClass = ReserveTypeModifiedEvent.class, serviceClass = ReserveService.class )
public class ReserveType
		extends IdTitle
{
	/**
	 * False until setUsed(true) is called, and written as an XML attribute.
	 */
	private boolean used;

	@XmlAttribute
	public boolean isUsed()
	{
		return used;
	}

	@Override
	public ReserveType setId( int id )
	{
		super.setId( id );
		return this;
	}

	@Override
	public ReserveType setTitle( String title )
	{
		super.setTitle( title );
		return this;
	}

	public ReserveType setUsed( boolean used )
	{
		this.used = used;
		return this;
	}
}
