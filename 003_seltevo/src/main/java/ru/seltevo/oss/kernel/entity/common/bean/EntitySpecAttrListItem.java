/*
 * Adds two things to IdTitle's id and title: the id of the parameter whose value list holds the
 * item, and an inUse flag. The class is registered as a directory item that announces changes
 * through its modified event, and its setters return this for chaining.
 */
package ru.seltevo.oss.kernel.entity.common.bean;

import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItem;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.oss.kernel.entity.common.event.EntitySpecAttrListItemModifiedEvent;

/**
 * Элемент списка значений параметра.
 */
@DirectoryItem(eventClass = EntitySpecAttrListItemModifiedEvent.class)
public class EntitySpecAttrListItem
        extends IdTitle
{
    /**
     * parameterId defaults to 0 and inUse to true, so the four-argument constructor is the only
     * one that can create an item marked as not in use.
     */
    private int parameterId = 0;
    private boolean inUse = true;

    public EntitySpecAttrListItem()
    {
    }

    /**
     * Sets only the id. The title stays unset and the other fields keep their defaults.
     */
    public EntitySpecAttrListItem(int id)
    {
        this.setId(id);
    }

    public EntitySpecAttrListItem(int id, int parameterId, String title)
    {
        super(id, title);
        this.parameterId = parameterId;
    }

    public EntitySpecAttrListItem(int id, int parameterId, String title, boolean inUse)
    {
        super(id, title);
        this.parameterId = parameterId;
        this.inUse = inUse;
    }

    public EntitySpecAttrListItem setParameterId(int parameterId)
    {
        this.parameterId = parameterId;
        return this;
    }

    public int getParameterId()
    {
        return parameterId;
    }

    public boolean isInUse()
    {
        return inUse;
    }

    public EntitySpecAttrListItem setInUse(boolean inUse)
    {
        this.inUse = inUse;
        return this;
    }
}
