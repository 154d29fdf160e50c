/*
 * Id and title pair for a contract parameter group; setId and setTitle are overridden only so
 * chained calls return ContractParameterGroupName.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean;

import ru.seltevo.common.model.IdTitle;

public class ContractParameterGroupName
	extends IdTitle
{
	@Override
	public ContractParameterGroupName setId( int id )
	{
		super.setId( id );

		return this;
	}

	@Override
	public ContractParameterGroupName setTitle( String title )
	{
		super.setTitle( title );

		return this;
	}
}
