/*
 * Permission kit built on IdTitle, adding a description and two sets of integer ids, one for
 * domains and one for contract labels. All setters return this, and the overridden setId and
 * setTitle only narrow the return type.
 */
package ru.seltevo.bgbilling.kernel.module.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

import java.util.HashSet;
import java.util.Set;

import ru.seltevo.common.model.IdTitle;

/**
 * Набор разрешений: домены и метки договоров, доступные по набору; null или пустой
 * набор меток - без ограничения.
 */
public class PermissionKit
    extends IdTitle
{
    private String description;
    /**
     * domenIds starts as an empty HashSet, so it is non-null until a setter replaces it.
     */
    private Set<Integer> domenIds = new HashSet<>();
    /**
     * contractLabels has no initial value and stays null until set; as the class comment says,
     * null means no label restriction, so a fresh kit is unrestricted by label.
     */
    private Set<Integer> contractLabels;

    @XmlAttribute
    public String getDescription()
    {
        return description;
    }

    @XmlElement
    public Set<Integer> getDomenIds()
    {
        return domenIds;
    }

    @XmlElement
    public Set<Integer> getContractLabels()
    {
        return contractLabels;
    }

    @Override
    public PermissionKit setId( int id )
    {
        super.setId( id );
        return this;
    }

    @Override
    public PermissionKit setTitle( String title )
    {
        super.setTitle( title );
        return this;
    }

    public PermissionKit setDescription( String description )
    {
        this.description = description;
        return this;
    }

    public PermissionKit setDomenIds( Set<Integer> domenIds )
    {
        this.domenIds = domenIds;
        return this;
    }

    /**
     * The given set is stored as is; passing null returns the kit to the unrestricted state.
     */
    public PermissionKit setContractLabels( Set<Integer> contractLabels )
    {
        this.contractLabels = contractLabels;
        return this;
    }
}
