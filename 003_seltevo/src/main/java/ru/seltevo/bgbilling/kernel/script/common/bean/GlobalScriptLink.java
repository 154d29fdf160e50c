/*
 * Bean that pairs an IdTitle with a class name. Its setters, including the overridden setId and
 * setTitle, return GlobalScriptLink so calls can be chained.
 */
package ru.seltevo.bgbilling.kernel.script.common.bean;

import ru.seltevo.common.model.IdTitle;

public class GlobalScriptLink
    extends IdTitle
{
    private String className;

    public String getClassName()
    {
        return className;
    }

    public GlobalScriptLink setClassName( final String className )
    {
        this.className = className;
        return this;
    }

    @Override
    public GlobalScriptLink setId( final int id )
    {
        super.setId( id );
        return this;
    }

    @Override
    public GlobalScriptLink setTitle( final String title )
    {
        super.setTitle( title );
        return this;
    }
}
