/*
 * Names a range map by id and title. setId and setTitle are overridden only to return RangeMap, so
 * calls chain. @XmlRootElement lets it be marshalled as a document root.
 */
package ru.seltevo.bgbilling.kernel.base.phone.common.bean;

import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import ru.seltevo.common.model.Id;
import ru.seltevo.common.model.IdTitle;

@XmlRootElement
@XmlSeeAlso(Id.class)
public class RangeMap extends IdTitle
{
    public RangeMap()
    {
    }

    @Override
    public RangeMap setId( int id )
    {
        super.setId( id );
        return this;
    }

    @Override
    public RangeMap setTitle( String title )
    {
        super.setTitle( title );
        return this;
    }
}
