/*
 * Models a payment type directory entry with no fields beyond the type-tree ones. @DirectoryItem
 * ties it to PaymentTypeModifiedEvent and PaymentService. Its setters override the base ones only
 * to return PaymentType in chains.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.bean;

import ru.seltevo.bgbilling.kernel.contract.balance.common.event.PaymentTypeModifiedEvent;
import ru.seltevo.bgbilling.kernel.contract.balance.common.service.PaymentService;
import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItem;

/**
 * Бин типа платежа.
 */
@DirectoryItem( eventClass = PaymentTypeModifiedEvent.class, serviceClass = PaymentService.class )
public class PaymentType
		extends BalanceBaseType
{
	public PaymentType()
	{
	}

	/**
	 * Unlike ChargeType, this constructor takes a boxed parentId, so a type with no parent can be
	 * built with null directly.
	 */
	public PaymentType( int id, String title, int type, boolean editable, Integer parentId )
	{
		super( id, title, type, editable, parentId );
	}

	@Override
	public PaymentType setEditable( boolean editable )
	{
		super.setEditable( editable );
		return this;
	}

	@Override
	public PaymentType setId( int id )
	{
		super.setId( id );
		return this;
	}

	@Override
	public PaymentType setParentId( Integer parentId )
	{
		super.setParentId( parentId );
		return this;
	}

	@Override
	public PaymentType setTitle( String title )
	{
		super.setTitle( title );
		return this;
	}

	@Override
	public PaymentType setType( int type )
	{
		super.setType( type );
		return this;
	}
}
