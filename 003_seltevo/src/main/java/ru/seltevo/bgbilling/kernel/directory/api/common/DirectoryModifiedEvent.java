/*
 * Event marked as an XML root element that names the class of a modified directory for a module.
 * It passes -1 to Event the same way the item event does, and its no-argument constructor leaves
 * the class null.
 */
package ru.seltevo.bgbilling.kernel.directory.api.common;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.event.common.Event;
import ru.seltevo.common.model.IdTitle;

@XmlRootElement
public final class DirectoryModifiedEvent
    extends Event
{
    public final Class<? extends IdTitle> directoryClass;

    protected DirectoryModifiedEvent()
    {
        directoryClass = null;
    }

    public DirectoryModifiedEvent( final int moduleId, final Class<? extends IdTitle> directoryClass, int userId )
    {
        super( moduleId, -1, userId );
        this.directoryClass = directoryClass;
    }

    public Class<? extends IdTitle> getDirectoryClass()
    {
        return directoryClass;
    }
}
