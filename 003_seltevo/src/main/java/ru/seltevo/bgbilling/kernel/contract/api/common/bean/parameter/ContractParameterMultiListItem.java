/*
 * Represents a multi-list contract parameter value, inheriting its id, parameter id, title and
 * in-use flag from EntitySpecAttrListItem.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter;

import ru.seltevo.oss.kernel.entity.common.bean.EntitySpecAttrListItem;

/**
 * Значение параметра договора типа "мультисписок".
 */
public class ContractParameterMultiListItem
    extends EntitySpecAttrListItem
{
    public ContractParameterMultiListItem()
    {
    }

    /**
     * Passes all four values to the parent constructor in the same order.
     */
    public ContractParameterMultiListItem( int id, int parameterId, String title, boolean inUse )
    {
        super( id, parameterId, title, inUse );
    }

    /**
     * Each override calls the parent setter and returns this as ContractParameterMultiListItem, so
     * chains keep the subclass type.
     */
    @Override
    public ContractParameterMultiListItem setId( int id )
    {
        super.setId( id );
        return this;
    }

    @Override
    public ContractParameterMultiListItem setTitle( String title )
    {
        super.setTitle( title );
        return this;
    }

    @Override
    public ContractParameterMultiListItem setParameterId( int parameterId )
    {
        super.setParameterId( parameterId );
        return this;
    }

    @Override
    public ContractParameterMultiListItem setInUse( boolean inUse )
    {
        super.setInUse( inUse );
        return this;
    }
}
