/*
 * Describes a recorded request action by four string fields written as XML attributes. equals and
 * hashCode both use exactly these four fields, so instances work as keys in hash-based sets and
 * maps. Changing a field after insertion changes its hash and hides the entry.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.Objects;

/**
 * Действие, записанное в журнал записи запросов. Равенство - по модулю, сервису,
 * операции и действию, поэтому повторный вызов не добавляется в набор дважды.
 */
public class RecordAction
{
    private String moduleId;
    private String service;
    private String operation;
    private String action;

    @XmlAttribute
    public String getModuleId()
    {
        return moduleId;
    }

    @XmlAttribute
    public String getService()
    {
        return service;
    }

    @XmlAttribute
    public String getOperation()
    {
        return operation;
    }

    @XmlAttribute
    public String getAction()
    {
        return action;
    }

    public RecordAction setModuleId( String moduleId )
    {
        this.moduleId = moduleId;
        return this;
    }

    public RecordAction setService( String service )
    {
        this.service = service;
        return this;
    }

    public RecordAction setOperation( String operation )
    {
        this.operation = operation;
        return this;
    }

    public RecordAction setAction( String action )
    {
        this.action = action;
        return this;
    }

    @Override
    public boolean equals( Object obj )
    {
        if( this == obj )
            return true;
        // Comparing getClass instead of using instanceof means a subclass instance never equals a
        // RecordAction with the same fields.
        if( obj == null || getClass() != obj.getClass() )
            return false;
        RecordAction other = (RecordAction)obj;
        // Objects.equals treats two null fields as equal, so two actions with all fields null are
        // equal.
        return Objects.equals( moduleId, other.moduleId ) && Objects.equals( service, other.service )
            && Objects.equals( operation, other.operation ) && Objects.equals( action, other.action );
    }

    /**
     * Objects.hash accepts null fields and uses the same four fields that equals compares, so
     * equal objects always get equal hashes.
     */
    @Override
    public int hashCode()
    {
        return Objects.hash( moduleId, service, operation, action );
    }
}
