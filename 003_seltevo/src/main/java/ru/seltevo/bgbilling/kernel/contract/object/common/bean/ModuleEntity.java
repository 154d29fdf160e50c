/*
 * An id-and-title pair for a module entity linked to a contract object. The overrides only narrow
 * setter return types for chaining.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.bean;

import ru.seltevo.common.model.IdTitle;

/**
 * Сущность экземпляра модуля, привязанная к объекту договора.
 */
public class ModuleEntity
    extends IdTitle
{
    @Override
    public ModuleEntity setId( int id )
    {
        super.setId( id );
        return this;
    }

    @Override
    public ModuleEntity setTitle( String title )
    {
        super.setTitle( title );
        return this;
    }
}
