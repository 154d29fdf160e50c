/*
 * Mutable bean describing one contract search implementation: the inherited id and title, the
 * owning module's id and title, a class path string and an enable flag. Each setter returns this,
 * so a value can be built in one chained expression.
 */
package ru.seltevo.bgbilling.kernel.contract.search.common;

import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.ListItem;

public class SearchImplementation extends IdTitle implements ListItem
{
    private int moduleId;
    private String moduleTitle;
    private String pathToImplClass;

    /**
     * Stays false until setEnable is called.
     */
    private boolean enable;

    public int getModuleId()
    {
        return moduleId;
    }

    public String getModuleTitle()
    {
        return moduleTitle;
    }

    public String getPathToImplClass()
    {
        return pathToImplClass;
    }

    public boolean isEnable()
    {
        return enable;
    }

    public SearchImplementation setEnable(boolean enable)
    {
        this.enable = enable;
        return this;
    }

    /**
     * Re-declared with a narrower return type so that a chain started here keeps this class's
     * setters; setTitle below does the same.
     */
    public SearchImplementation setId(int id)
    {
        super.setId(id);
        return this;
    }

    public SearchImplementation setModuleId(int moduleId)
    {
        this.moduleId = moduleId;
        return this;
    }

    public SearchImplementation setModuleTitle(String moduleTitle)
    {
        this.moduleTitle = moduleTitle;
        return this;
    }

    public SearchImplementation setPathToImplClass(String pathToImplClass)
    {
        this.pathToImplClass = pathToImplClass;
        return this;
    }

    public SearchImplementation setTitle(String title)
    {
        super.setTitle(title);
        return this;
    }

}
