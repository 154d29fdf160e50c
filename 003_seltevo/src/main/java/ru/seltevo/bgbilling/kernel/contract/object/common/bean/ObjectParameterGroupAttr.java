/*
 * Adds no state to AbstractSpecAttr and is marked as a directory item with
 * ObjectParameterModifiedEvent as its event class. Each override delegates to the parent setter
 * and returns this as ObjectParameterGroupAttr, so the id, title, type, comment and history flag
 * can be set in one chained expression without casts.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.bean;

import ru.seltevo.bgbilling.kernel.contract.object.common.event.ObjectParameterModifiedEvent;
import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItem;
import ru.seltevo.oss.kernel.entity.common.bean.AbstractSpecAttr;

@DirectoryItem(eventClass = ObjectParameterModifiedEvent.class)
public class ObjectParameterGroupAttr extends AbstractSpecAttr {

    @Override
    public ObjectParameterGroupAttr setId(int id) {
        super.setId(id);
        return this;
    }

    @Override
    public ObjectParameterGroupAttr setTitle(String title) {
        super.setTitle(title);
        return this;
    }

    @Override
    public ObjectParameterGroupAttr setType(int type) {
        super.setType(type);
        return this;
    }

    @Override
    public ObjectParameterGroupAttr setComment(String comment) {
        super.setComment(comment);
        return this;
    }

    @Override
    public ObjectParameterGroupAttr setHistory(boolean history) {
        super.setHistory(history);
        return this;
    }


}
