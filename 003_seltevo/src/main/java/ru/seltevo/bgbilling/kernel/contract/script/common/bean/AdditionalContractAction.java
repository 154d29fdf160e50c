/*
 * Identifies a scripted action on a contract by the id and title inherited from IdTitle, adding no
 * fields of its own.
 */
package ru.seltevo.bgbilling.kernel.contract.script.common.bean;

import ru.seltevo.common.model.IdTitle;

/**
 * Дополнительное действие над договором, выполняемое скриптом.
 */
public class AdditionalContractAction
    extends IdTitle
{
    /**
     * Overridden only so that chained setters return this type.
     */
    @Override
    public AdditionalContractAction setId( int id )
    {
        super.setId( id );
        return this;
    }

    @Override
    public AdditionalContractAction setTitle( String title )
    {
        super.setTitle( title );
        return this;
    }
}
