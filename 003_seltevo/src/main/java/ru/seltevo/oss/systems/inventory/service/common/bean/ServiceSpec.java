/*
 * Describes a service specification as a bean that JAXB can write to XML and that forms a tree,
 * where each spec keeps its parent's id and a list of child specs. Most setters return the same
 * object so calls can be chained, and getters marked as attributes put the identifier, module,
 * parent id and dates on the XML element itself. The directory annotation links the type to a
 * modification event class and a service interface.
 */
package ru.seltevo.oss.systems.inventory.service.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlElements;

import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItem;
import ru.seltevo.common.model.Node;
import ru.seltevo.oss.kernel.entity.common.bean.Entity;
import ru.seltevo.oss.systems.inventory.service.common.event.ServiceSpecModifiedEvent;
import ru.seltevo.oss.systems.inventory.service.common.service.ServiceService;

@DirectoryItem( eventClass = ServiceSpecModifiedEvent.class, serviceClass = ServiceService.class )
public class ServiceSpec
    extends Entity implements Node<ServiceSpec>
{
    private int parentId;
    /**
     * Stays null until setChildren is called; no code here fills it from parentId, so a caller
     * that sets both must keep them consistent.
     */
    private List<ServiceSpec> children;
    private int moduleId;
    private String identifier;
    private Date dateFrom;
    private Date dateTo;
    private String comment;
    private String description;

    /**
     * Written as a children element that wraps one child element per spec, so nested specs repeat
     * the same layout at each level.
     */
    @Override
    @XmlElementWrapper(name="children")
    @XmlElements(@XmlElement( name = "child" ))
    public List<ServiceSpec> getChildren()
    {
        return children;
    }

    public String getComment()
    {
        return comment;
    }

    @XmlAttribute
    public Date getDateFrom()
    {
        return dateFrom;
    }

    @XmlAttribute
    public Date getDateTo()
    {
        return dateTo;
    }

    public String getDescription()
    {
        return description;
    }

    @XmlAttribute
    public String getIdentifier()
    {
        return identifier;
    }

    @XmlAttribute
    public int getModuleId()
    {
        return moduleId;
    }

    @Override
    @XmlAttribute
    public int getParentId()
    {
        return parentId;
    }

    /**
     * Returns void, unlike the other setters, so it ends a chain of calls.
     */
    @Override
    public void setChildren(List<ServiceSpec> children)
    {
        this.children = children;
    }

    public ServiceSpec setComment(String comment)
    {
        this.comment = comment;
        return this;
    }

    public ServiceSpec setDateFrom(Date dateFrom)
    {
        this.dateFrom = dateFrom;
        return this;
    }

    public ServiceSpec setDateTo( Date dateTo )
    {
        this.dateTo = dateTo;
        return this;
    }

    public ServiceSpec setDescription(String description)
    {
        this.description = description;
        return this;
    }

    /**
     * Returning ServiceSpec keeps a chain such as setId(5).setIdentifier(...) typed as this class,
     * so this class's setters stay callable after the inherited ones.
     */
    @Override
    public ServiceSpec setEntityId( int entityId )
    {
        super.setEntityId(entityId);
        return this;
    }

    @Override
    public ServiceSpec setId(int id) {
        super.setId(id);
        return this;
    }

    /**
     * The argument is stored in identifier, whatever the parameter is called.
     */
    public ServiceSpec setIdentifier(String name)
    {
        this.identifier = name;
        return this;
    }

    public ServiceSpec setModuleId(int moduleId)
    {
        this.moduleId = moduleId;
        return this;
    }

    public ServiceSpec setParentId(int parentId)
    {
        this.parentId = parentId;
        return this;
    }

    @Override
    public ServiceSpec setTitle( String title )
    {
        super.setTitle(title);
        return this;
    }
}
