/*
 * A contract status as a directory entry: id and title from IdTitle plus an optional colour array.
 * @DirectoryItem registers it with ContractStatusService and no event class.
 */
package ru.seltevo.bgbilling.kernel.contract.status.common.bean;

import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractStatusService;
import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItem;
import ru.seltevo.common.model.IdTitle;

@DirectoryItem(serviceClass = ContractStatusService.class, eventClass = DirectoryItem.NO_EVENT.class)
public class Status extends IdTitle
{
    // Цвет статуса в табличке
    private int[] color = null;

    public Status()
    {
    }

    public Status( int id, String title )
    {
        super( id, title );
    }

    /**
     * Returns the title unchanged as the GUI title.
     */
    @Override
    public String getGuiTitle()
    {
        return getTitle();
    }

    public int[] getColor()
    {
        return color;
    }

    /**
     * Keeps the array reference as passed, with no length or range check; color stays null until
     * it is set.
     */
    public Status setColor( int[] color )
    {
        this.color = color;
        return this;
    }

    public Status setId( int id )
    {
        super.setId( id );
        return this;
    }

    public Status setTitle( String title )
    {
        super.setTitle( title );
        return this;
    }

}
