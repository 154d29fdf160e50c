/*
 * Abstract event that carries a directory item's state before and after a change. The public
 * constructor passes the module and user ids to Event, with -1 between them; the protected
 * no-argument constructor leaves both items null.
 */
package ru.seltevo.bgbilling.kernel.directory.api.common;

import ru.seltevo.bgbilling.kernel.event.common.Event;
import ru.seltevo.common.SerialUtils;

public abstract class DirectoryItemModifiedEvent<I>
    extends Event
{
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID( DirectoryItemModifiedEvent.class );
    protected final I oldItem;
    protected final I newItem;

    protected DirectoryItemModifiedEvent()
    {
        oldItem = null;
        newItem = null;
    }

    public DirectoryItemModifiedEvent( final int moduleId, final int userId, final I oldItem, final I newItem )
    {
        super( moduleId, -1, userId );
        this.oldItem = oldItem;
        this.newItem = newItem;
    }

    public I getOldItem()
    {
        return oldItem;
    }

    public I getNewItem()
    {
        return newItem;
    }
}
