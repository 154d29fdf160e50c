/*
 * JAXB wrapper for the three arguments of the dialogConfigGet web-service call: module id, dialog
 * key and the system flag. Elements are written in the order moduleId, key, system.
 */
package ru.seltevo.bgbilling.kernel.contract.config.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement( name = "dialogConfigGet", namespace = "http://service.common.config.contract.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "dialogConfigGet", namespace = "http://service.common.config.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
        "moduleId",
        "key",
        "system"
} )
public class DialogConfigGet
{
    // FIELD access makes JAXB bind these fields directly; the empty namespace leaves the child
    // elements unqualified while the root element stays in the service namespace.
    @XmlElement( name = "moduleId", namespace = "")
    private int moduleId;
    @XmlElement( name = "key", namespace = "")
    private String key;
    @XmlElement( name = "system", namespace = "")
    private boolean system;

    public int getModuleId()
    {
        return moduleId;
    }

    public void setModuleId( int moduleId )
    {
        this.moduleId = moduleId;
    }

    public String getKey()
    {
        return key;
    }

    public void setKey( String key )
    {
        this.key = key;
    }

    public boolean isSystem()
    {
        return system;
    }

    public void setSystem( boolean system )
    {
        this.system = system;
    }
}
