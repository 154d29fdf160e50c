/*
 * Describes one range of codes from rangeFrom to rangeTo, with a comment and validity dates, and
 * tests whether a code falls inside it. Setting either bound recomputes prefixLength, the length
 * of the common leading part of both bounds. matches uses prefixLength as a first check before
 * comparing whole strings.
 */
package ru.seltevo.bgbilling.kernel.base.phone.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.util.Date;

import ru.seltevo.common.model.IdTitle;

@XmlRootElement
@XmlSeeAlso(AbstractGeographicCode.class)
public class RangeMapItem extends IdTitle
{
    private int prefixLength;
    private String rangeFrom;
    private String rangeTo;
    private String comment;
    private Date dateFrom;
    private Date dateTo;

    public RangeMapItem()
    {
    }

    /**
     * Runs only when both bounds are set, so until then prefixLength stays 0. Example: 49512 and
     * 49599 share 495, so prefixLength becomes 3.
     */
    private void build() {
        if( rangeFrom != null && rangeTo != null ) {
            int i=0;
            // Compares the bounds position by position and stops at the first difference or at the
            // end of the shorter bound. The loop body is empty because all the work is done in the
            // condition.
            for(int size = Math.min( rangeFrom.length(), rangeTo.length() ); i<size && rangeFrom.codePointAt( i ) == rangeTo.codePointAt( i ); i++)
            {
            }
            prefixLength = i;
        }
    }

    @XmlAttribute(name = "c")
    public String getComment()
    {
        return comment;
    }

    public Date getDateFrom()
    {
        return dateFrom;
    }

    public Date getDateTo()
    {
        return dateTo;
    }

    public String getRangeFrom()
    {
        return rangeFrom;
    }

    public String getRangeTo()
    {
        return rangeTo;
    }

    public boolean matches( final String code )
    {
        // The code must begin with the shared prefix of the bounds. With prefixLength 3 and
        // rangeFrom 49512, the code 4961 fails here.
        if( code.regionMatches( 0, rangeFrom, 0, prefixLength )) {
            final int length = rangeFrom.length();
            // Rejects codes shorter than rangeFrom. Without this check, 4956 would pass, because
            // as a string it sorts between 49512 and 49599.
            if( code.length() < length ) {
                return false;
            }
            // String comparison is lexicographic, not numeric. A longer code such as 4955501
            // therefore lies between 49512 and 49599 and matches.
            if( code.compareTo( rangeFrom ) >= 0 && code.compareTo( rangeTo ) <= 0 ) {
                return true;
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }
    }

    public RangeMapItem setComment( String comment )
    {
        this.comment = comment;
        return this;
    }

    public RangeMapItem setDateFrom( Date dateFrom )
    {
        this.dateFrom = dateFrom;
        return this;
    }

    public RangeMapItem setDateTo( Date dateTo )
    {
        this.dateTo = dateTo;
        return this;
    }

    public RangeMapItem setRangeFrom( String rangeFrom )
    {
        this.rangeFrom = rangeFrom;
        // build runs after each bound is set, so prefixLength follows the latest pair. While the
        // other bound is still null, the previous prefixLength is kept.
        this.build();
        return this;
    }

    public RangeMapItem setRangeTo( String rangeTo )
    {
        this.rangeTo = rangeTo;
        this.build();
        return this;
    }

    @Override
    public String toString() {
        return rangeFrom + " - " + rangeTo;
    }

    @Override
    public RangeMapItem setId( int id )
    {
        super.setId( id );
        return this;
    }

    @Override
    public RangeMapItem setTitle( String title )
    {
        super.setTitle( title );
        return this;
    }
}
