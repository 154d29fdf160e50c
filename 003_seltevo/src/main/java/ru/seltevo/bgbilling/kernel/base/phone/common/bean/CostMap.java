/*
 * Names a cost map by id and title. setId and setTitle are overridden only to return CostMap, so
 * calls chain. @XmlRootElement lets it be marshalled as a document root.
 */
package ru.seltevo.bgbilling.kernel.base.phone.common.bean;

import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import ru.seltevo.common.model.Id;
import ru.seltevo.common.model.IdTitle;

@XmlRootElement
@XmlSeeAlso(Id.class)
public class CostMap extends IdTitle
{
    public CostMap()
    {
    }

    @Override
    public CostMap setId( int id )
    {
        super.setId( id );
        return this;
    }

    @Override
    public CostMap setTitle( String title )
    {
        super.setTitle( title );
        return this;
    }
}
