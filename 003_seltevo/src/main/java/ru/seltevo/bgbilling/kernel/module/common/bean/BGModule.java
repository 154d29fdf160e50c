/*
 * Holds a module instance: id, title and name, plus a reference to the installed module it is
 * based on. copy builds a new instance with the same values, and clone delegates to it.
 */
package ru.seltevo.bgbilling.kernel.module.common.bean;

import ru.seltevo.common.model.IdTitle;

public class BGModule
    extends IdTitle
{
    private String name;
    private BGInstalledModule installedModule;

    @Override
    public Object clone()
    {
        return this.copy();
    }

    public BGModule copy()
    {
        // The installed module is passed by reference rather than copied, so the copy and the
        // original share one BGInstalledModule.
        return new BGModule().setName( name ).setInstalledModule( installedModule ).setId( getId() ).setTitle(
            getTitle() );
    }

    public BGInstalledModule getInstalledModule()
    {
        return installedModule;
    }

    /**
     * Название экземпляра для показа в интерфейсе.
     */
    public String getGuiTitle()
    {
        return getTitle();
    }

    public String getName()
    {
        return name;
    }

    @Override
    public BGModule setId( int id )
    {
        super.setId( id );
        return this;
    }

    public BGModule setInstalledModule( BGInstalledModule baseModule )
    {
        this.installedModule = baseModule;
        return this;
    }

    public BGModule setName( String name )
    {
        this.name = name;
        return this;
    }

    @Override
    public BGModule setTitle( String title )
    {
        super.setTitle( title );
        return this;
    }
}
