/*
 * Named group of actions built on IdTitle, holding its actions as a list serialized as XML
 * elements.
 */
package ru.seltevo.bgbilling.kernel.module.common.bean;

import jakarta.xml.bind.annotation.XmlElement;

import java.util.ArrayList;
import java.util.List;

import ru.seltevo.common.model.IdTitle;

/**
 * Группа действий (привилегий).
 */
public class BGSActionGroup
    extends IdTitle
{
    /**
     * Starts as an empty list, so getActions() returns a non-null list until setActions replaces
     * it. The setter stores the given list itself, so later changes to that list show through
     * getActions().
     */
    private List<BGSAction> actions = new ArrayList<>();

    @XmlElement
    public List<BGSAction> getActions()
    {
        return actions;
    }

    @Override
    public BGSActionGroup setId( int id )
    {
        super.setId( id );
        return this;
    }

    @Override
    public BGSActionGroup setTitle( String title )
    {
        super.setTitle( title );
        return this;
    }

    public BGSActionGroup setActions( List<BGSAction> actions )
    {
        this.actions = actions;
        return this;
    }
}
