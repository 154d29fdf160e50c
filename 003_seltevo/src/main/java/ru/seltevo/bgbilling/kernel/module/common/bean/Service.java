/*
 * A service that belongs to a module, marked as a directory item with an event class and a service
 * class. It holds an id, title, module id, unit, using flag, configuration text and an optional
 * active period. The configuration text can be parsed on demand into Preferences, with each line
 * as one entry.
 */
package ru.seltevo.bgbilling.kernel.module.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItem;
import ru.seltevo.bgbilling.kernel.module.common.event.ServiceModifiedEvent;
import ru.seltevo.bgbilling.kernel.module.common.service.ModuleService;
import ru.seltevo.common.Preferences;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.Period;

@DirectoryItem( eventClass = ServiceModifiedEvent.class, serviceClass = ModuleService.class )
public class Service
    extends IdTitle
{
    private Period activePeriod;
    /**
     * Starts as an empty string, so getConfigPreferences has text to parse even if setConfig is
     * never called.
     */
    private String config = "";

    private int moduleId;
    private int unit;
    private boolean using;

    /**
     * The no-argument form leaves moduleId at 0; the other form sets it at creation.
     */
    public Service()
    {}

    public Service( int moduleId )
    {
        this.moduleId = moduleId;
    }

    @Override
    public Object clone()
    {
        return this.copy();
    }

    public Service copy()
    {
        // The active period is copied through its own copy method, so the new service does not
        // share the Period object; a null period stays null.
        return new Service().setId( getId() ).setTitle( getTitle() ).setModuleId( moduleId ).setUsing( using ).setUnit(
            unit ).setConfig( config ).setActivePeriod( activePeriod != null ? activePeriod.copy() : null );
    }

    @XmlElement
    public Period getActivePeriod()
    {
        return activePeriod;
    }

    @XmlElement
    public String getConfig()
    {
        return config;
    }

    public Preferences getConfigPreferences()
    {
        // Parses the current config each time it is called, splitting entries on "\n"; nothing is
        // cached, so edits made through setConfig show up on the next call.
        return new Preferences( config, "\n" );
    }

    @XmlAttribute
    public int getModuleId()
    {
        return moduleId;
    }

    @XmlAttribute
    public int getUnit()
    {
        return unit;
    }

    @XmlAttribute
    public boolean isUsing()
    {
        return using;
    }

    public Service setActivePeriod( Period activePeriod )
    {
        this.activePeriod = activePeriod;
        return this;
    }

    public Service setConfig( String config )
    {
        this.config = config;
        return this;
    }

    @Override
    public Service setId( int id )
    {
        super.setId( id );
        return this;
    }

    public Service setModuleId( int moduleId )
    {
        this.moduleId = moduleId;
        return this;
    }

    @Override
    public Service setTitle( String title )
    {
        super.setTitle( title );
        return this;
    }

    public Service setUnit( int unit )
    {
        this.unit = unit;
        return this;
    }

    public Service setUsing( boolean used )
    {
        this.using = used;
        return this;
    }
}
