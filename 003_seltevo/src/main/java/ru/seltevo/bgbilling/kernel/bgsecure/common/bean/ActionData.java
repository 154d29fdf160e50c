/*
 * Builds a tree of actions: each node is an IdTitle whose children list holds further ActionData
 * nodes. Setters return this for chaining.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.bean;

import java.util.ArrayList;
import java.util.List;

import ru.seltevo.common.model.IdTitle;

/**
 * Узел дерева действий компонента.
 */
public class ActionData
    extends IdTitle
{
    /**
     * Starts as an empty list, so getChildren returns null only after setChildren(null).
     */
    private List<ActionData> children = new ArrayList<>();

    public List<ActionData> getChildren()
    {
        return children;
    }

    @Override
    public ActionData setId( int id )
    {
        super.setId( id );
        return this;
    }

    @Override
    public ActionData setTitle( String title )
    {
        super.setTitle( title );
        return this;
    }

    /**
     * Replaces the list reference rather than copying it.
     */
    public ActionData setChildren( List<ActionData> children )
    {
        this.children = children;
        return this;
    }
}
