/*
 * Holds one dashboard entry, a page by default, with its module, action, icon, description, URL
 * and nested sub-items, so that a dashboard can be built as a tree and sent as XML. Every setter
 * returns the item itself, so an entry can be assembled in one chain such as new
 * DashboardItem().setId(1).setTitle(...).setItemType(...). Getters marked @XmlAttribute become XML
 * attributes; those for assistantMasterId, url and subItems are not marked.
 */
package ru.seltevo.bgbilling.kernel.contract.dashboard.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.ArrayList;
import java.util.List;

import ru.seltevo.common.model.IdTitle;

public class DashboardItem
    extends IdTitle
{
    private int moduleId = 0;
    private String key;

    private String module;
    private String action;
    private String icon;
    private String description;
    private String url;
    private String assistantMasterId;

    /**
     * Defaults to PAGE, so an item built without setItemType still has a type.
     */
    private DashboardItemType itemType = DashboardItemType.PAGE;

    /**
     * Starts as an empty list, so getSubItems is non-null unless setSubItems(null) is called.
     */
    private List<DashboardItem> subItems = new ArrayList<>();

    @XmlAttribute
    public String getAction()
    {
        return action;
    }

    public String getAssistantMasterId()
    {
        return assistantMasterId;
    }

    @XmlAttribute
    public String getDescription()
    {
        return description;
    }

    @XmlAttribute
    public String getIcon()
    {
        return icon;
    }

    @XmlAttribute
    public DashboardItemType getItemType()
    {
        return itemType;
    }

    @XmlAttribute
    public String getKey()
    {
        return key;
    }

    @XmlAttribute
    public String getModule()
    {
        return module;
    }

    @XmlAttribute
    public int getModuleId()
    {
        return moduleId;
    }

    /**
     * Returns the live list, so adding to it changes this item's children directly.
     */
    public List<DashboardItem> getSubItems()
    {
        return subItems;
    }

    public String getUrl()
    {
        return url;
    }

    public DashboardItem setAction( String action )
    {
        this.action = action;
        return this;
    }

    public DashboardItem setAssistantMasterId( String assistantMasterId )
    {
        this.assistantMasterId = assistantMasterId;
        return this;
    }

    public DashboardItem setDescription( String description )
    {
        this.description = description;
        return this;
    }

    public DashboardItem setIcon( String icon )
    {
        this.icon = icon;
        return this;
    }

    /**
     * Overridden only to narrow the return type to DashboardItem. A chain that calls setId can
     * then go on to this class's own setters.
     */
    @Override
    public DashboardItem setId( int id )
    {
        super.setId( id );
        return this;
    }

    public DashboardItem setItemType( DashboardItemType itemType )
    {
        this.itemType = itemType;
        return this;
    }

    public DashboardItem setKey( String key )
    {
        this.key = key;
        return this;
    }

    public DashboardItem setModule( String pageModule )
    {
        this.module = pageModule;
        return this;
    }

    public DashboardItem setModuleId( int moduleId )
    {
        this.moduleId = moduleId;
        return this;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up in this item.
     */
    public DashboardItem setSubItems( List<DashboardItem> subItems )
    {
        this.subItems = subItems;
        return this;
    }

    @Override
    public DashboardItem setTitle( String title )
    {
        super.setTitle( title );
        return this;
    }

    public DashboardItem setUrl( String url )
    {
        this.url = url;
        return this;
    }

}
