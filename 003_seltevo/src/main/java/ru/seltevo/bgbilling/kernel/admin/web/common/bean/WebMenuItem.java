/*
 * Holds one web menu entry: the id and title inherited from IdTitle, plus default and selected
 * flags and a count. The flags start as false and the count as 0.
 */
package ru.seltevo.bgbilling.kernel.admin.web.common.bean;

import ru.seltevo.common.model.IdTitle;

public class WebMenuItem extends IdTitle
{
    /**
     * The underscore prefix is needed because default is a reserved word in Java and cannot be
     * used as a field name.
     */
    private boolean _default = false;
    private boolean _selected = false;
    private int count = 0;

    public int getCount()
    {
        return count;
    }

    public boolean isDefault()
    {
        return _default;
    }

    public boolean isSelected()
    {
        return _selected;
    }

    public WebMenuItem setCount( int count )
    {
        this.count = count;
        return this;
    }

    public WebMenuItem setDefault( final boolean value )
    {
        this._default = value;
        return this;
    }

    @Override
    public WebMenuItem setId( int id )
    {
        super.setId( id );
        return this;
    }

    public WebMenuItem setSelected( boolean selected )
    {
        this._selected = selected;
        return this;
    }

    @Override
    public WebMenuItem setTitle( final String title )
    {
        super.setTitle( title );
        return this;
    }
}
