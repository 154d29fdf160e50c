/*
 * Script with no fields of its own. It overrides the inherited setters only so they return
 * GlobalScript, which lets chained calls keep this type.
 */
package ru.seltevo.bgbilling.kernel.script.common.bean;

import java.util.Date;

public class GlobalScript
    extends Script
{
    @Override
    public GlobalScript setId( final int id )
    {
        super.setId( id );
        return this;
    }

    @Override
    public GlobalScript setScript( final String script )
    {
        super.setScript( script );
        return this;
    }

    @Override
    public GlobalScript setTimeRevision( final Date timeRevision )
    {
        super.setTimeRevision( timeRevision );
        return this;
    }

    @Override
    public GlobalScript setTitle( final String title )
    {
        super.setTitle( title );
        return this;
    }

    @Override
    public GlobalScript setUserId( final int userId )
    {
        super.setUserId( userId );
        return this;
    }
}
