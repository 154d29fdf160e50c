/*
 * Sequence bean built on IdTitle and marked as an XML root element. It holds a long counter, its
 * reset mode, the time of the last reset and the sequence's scope. Fields here only store values,
 * and nothing in this class changes the counter except setCounter.
 */
package ru.seltevo.bgbilling.kernel.sequence.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.Date;

import ru.seltevo.bgbilling.kernel.sequence.common.bean.enums.BGSequenceMode;
import ru.seltevo.bgbilling.kernel.sequence.common.bean.enums.BGSequenceType;
import ru.seltevo.common.model.IdTitle;

/**
 * Последовательность (счётчик) для генераторов значений; счётчик сбрасывается по режиму
 * sequenceMode, resetDate - время последнего сброса.
 */
@XmlRootElement
public class BGSequence
    extends IdTitle
{
    /**
     * long, so values beyond the int range fit; starts at 0.
     */
    private long counter;
    /**
     * Defaults to NONE, the mode that does not reset.
     */
    private BGSequenceMode sequenceMode = BGSequenceMode.NONE;
    /**
     * Stays null until a reset time is set.
     */
    private Date resetDate;
    /**
     * Defaults to CONTRACT, the only constant BGSequenceType defines.
     */
    private BGSequenceType sequenceType = BGSequenceType.CONTRACT;

    @XmlAttribute
    public long getCounter()
    {
        return counter;
    }

    @XmlAttribute
    public BGSequenceMode getSequenceMode()
    {
        return sequenceMode;
    }

    @XmlAttribute
    public Date getResetDate()
    {
        return resetDate;
    }

    @XmlAttribute
    public BGSequenceType getSequenceType()
    {
        return sequenceType;
    }

    @Override
    public BGSequence setId( int id )
    {
        super.setId( id );
        return this;
    }

    @Override
    public BGSequence setTitle( String title )
    {
        super.setTitle( title );
        return this;
    }

    public BGSequence setCounter( long counter )
    {
        this.counter = counter;
        return this;
    }

    public BGSequence setSequenceMode( BGSequenceMode sequenceMode )
    {
        this.sequenceMode = sequenceMode;
        return this;
    }

    public BGSequence setResetDate( Date resetDate )
    {
        this.resetDate = resetDate;
        return this;
    }

    public BGSequence setSequenceType( BGSequenceType sequenceType )
    {
        this.sequenceType = sequenceType;
        return this;
    }
}
