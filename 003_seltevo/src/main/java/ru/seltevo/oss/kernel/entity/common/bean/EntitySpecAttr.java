/*
 * Concrete attribute spec, registered as a directory item with its modification event and service
 * class. It adds no fields, and its overrides only narrow the return type of the inherited setters
 * so that chained calls stay typed as EntitySpecAttr.
 */
package ru.seltevo.oss.kernel.entity.common.bean;

import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItem;
import ru.seltevo.oss.kernel.entity.common.event.EntitySpecAttrModifiedEvent;
import ru.seltevo.oss.kernel.entity.common.service.EntityService;

@DirectoryItem(eventClass = EntitySpecAttrModifiedEvent.class, serviceClass = EntityService.class)
public class EntitySpecAttr
    extends AbstractSpecAttr
{
    /**
     * Fixed so that the serialized form stays stable; changing it makes previously serialized
     * instances fail to deserialize.
     */
    private static final long serialVersionUID = 6770962976574884602L;

    @Override
    public EntitySpecAttr setId(int id)
    {
        super.setId(id);
        return this;
    }

    @Override
    public EntitySpecAttr setTitle(String title)
    {
        super.setTitle(title);
        return this;
    }

    @Override
    public EntitySpecAttr setType(int type)
    {
        super.setType(type);
        return this;
    }

    @Override
    public EntitySpecAttr setComment(String comment)
    {
        super.setComment(comment);
        return this;
    }
}
