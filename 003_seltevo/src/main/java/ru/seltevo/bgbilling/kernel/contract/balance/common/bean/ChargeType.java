/*
 * Models a charge type directory entry: the type-tree fields plus a payback flag. @DirectoryItem
 * ties it to ChargeTypeModifiedEvent and ChargeService. Each setter overrides the base one only to
 * return ChargeType for chaining.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.bgbilling.kernel.contract.balance.common.event.ChargeTypeModifiedEvent;
import ru.seltevo.bgbilling.kernel.contract.balance.common.service.ChargeService;
import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItem;

/**
 * Бин типа начисления.
 */
@DirectoryItem( eventClass = ChargeTypeModifiedEvent.class, serviceClass = ChargeService.class )
public class ChargeType
		extends BalanceBaseType
{
	/**
	 * Set only through the full constructor or setPayback, and false otherwise.
	 */
	private boolean payback;

	public ChargeType()
	{
	}

	/**
	 * parentId is a primitive int here and is autoboxed for the base, so this constructor cannot
	 * make a null parent; call setParentId(null) afterwards for that.
	 */
	public ChargeType( int id, String title, int type, boolean editable, int parentId, boolean payback )
	{
		super( id, title, type, editable, parentId );
		this.payback = payback;
	}

	@XmlAttribute
	public boolean isPayback()
	{
		return payback;
	}

	@Override
	public ChargeType setEditable( boolean editable )
	{
		super.setEditable( editable );
		return this;
	}

	public ChargeType setPayback( boolean payback )
	{
		this.payback = payback;
		return this;
	}

	@Override
	public ChargeType setTitle( String title )
	{
		super.setTitle( title );
		return this;
	}

	@Override
	public ChargeType setType( int type )
	{
		super.setType( type );
		return this;
	}

	@Override
	public ChargeType setId( int id )
	{
		super.setId( id );
		return this;
	}

	@Override
	public ChargeType setParentId( Integer parentId )
	{
		super.setParentId( parentId );
		return this;
	}
}
