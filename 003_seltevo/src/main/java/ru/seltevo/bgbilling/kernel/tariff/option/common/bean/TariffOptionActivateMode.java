/*
 * Holds one activation mode of a tariff option as an XML-bound bean: its packed period code, unit
 * count, deactivation, reactivation and deletion modes, charge type and sum, and date range. The
 * period code packs three values: a time unit, a start rule and an end rule. The static mode(int)
 * unpacks it, translating the fourteen legacy codes through a table and reading other codes digit
 * by digit. toString combines that triple, the count and the charge sum into a Russian label
 * unless a non-blank title is set. getModeTitle publishes that label as an XML attribute.
 */
package ru.seltevo.bgbilling.kernel.tariff.option.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Id;
import ru.seltevo.common.model.IdTitle;

/**
 * Схема активации/деактивации услуг
 *
 */

@XmlSeeAlso(Id.class)
public class TariffOptionActivateMode
    extends IdTitle
{
    // Устаревшие коды режимов, mode(int) переводит их в поле, начало и окончание
    @Deprecated
    public static final int MODE_HOURS = 1;
    @Deprecated
    public static final int MODE_DAYS = 2;
    @Deprecated
    public static final int MODE_DAYS_FROM_NEXT = 3;
    @Deprecated
    public static final int MODE_DAYS_FROM_THIS = 4;
    @Deprecated
    public static final int MODE_MONTHS = 5;
    @Deprecated
    public static final int MODE_MONTHS_FROM_NEXT = 6;
    @Deprecated
    public static final int MODE_MONTHS_FROM_THIS = 7;
    @Deprecated
    public static final int MODE_WEEKS = 8;
    @Deprecated
    public static final int MODE_WEEKS_FROM_NEXT = 9;
    @Deprecated
    public static final int MODE_WEEKS_FROM_THIS = 10;
    @Deprecated
    public static final int MODE_HOURS_FROM_NEXT = 11;
    @Deprecated
    public static final int MODE_HOURS_FROM_THIS = 12;
    @Deprecated
    public static final int MODE_MONTHS_FROM_NOW = 13;
    @Deprecated
    public static final int MODE_MONTHS_FROM_NEXT_HOUR = 14;

    /**
     * Раскладывает режим на поле, начало и окончание. Устаревшие коды берутся из таблицы,
     * остальные читаются по цифрам: единицы - поле, десятки - начало, сотни - окончание.
     */
    public static int[] mode( int mode )
    {
        // Only codes up to 14 are checked against the legacy table. A code in that range without a
        // case, such as 0, falls through to digit decoding and yields {0, 0, 0}. Codes 10 to 14
        // are never read by their digits: 12 gives hour, current, normal from the table, not field
        // 2 with begin 1 as its digits would.
        if(mode <= 14)
        {
            switch( mode )
            {
                case MODE_HOURS:
                    return new int[] { MODE_FIELD_HOUR, MODE_BEGIN_NOW, MODE_END_NORMAL };
                case MODE_DAYS:
                    return new int[] { MODE_FIELD_DAY, MODE_BEGIN_NOW, MODE_END_NORMAL };
                case MODE_DAYS_FROM_NEXT:
                    return new int[] { MODE_FIELD_DAY, MODE_BEGIN_NEXT, MODE_END_NORMAL };
                case MODE_DAYS_FROM_THIS:
                    return new int[] { MODE_FIELD_DAY, MODE_BEGIN_CURRENT, MODE_END_NORMAL };
                case MODE_MONTHS:
                    return new int[] { MODE_FIELD_MONTH, MODE_BEGIN_NOW, MODE_END_NORMAL };
                case MODE_MONTHS_FROM_NEXT:
                    return new int[] { MODE_FIELD_MONTH, MODE_BEGIN_NEXT, MODE_END_NORMAL };
                case MODE_MONTHS_FROM_THIS:
                    return new int[] { MODE_FIELD_MONTH, MODE_BEGIN_CURRENT, MODE_END_NORMAL };
                case MODE_WEEKS:
                    return new int[] { MODE_FIELD_WEEK, MODE_BEGIN_NOW, MODE_END_NORMAL };
                case MODE_WEEKS_FROM_NEXT:
                    return new int[] { MODE_FIELD_WEEK, MODE_BEGIN_NEXT, MODE_END_NORMAL };
                case MODE_WEEKS_FROM_THIS:
                    return new int[] { MODE_FIELD_WEEK, MODE_BEGIN_CURRENT, MODE_END_NORMAL };
                case MODE_HOURS_FROM_NEXT:
                    return new int[] { MODE_FIELD_HOUR, MODE_BEGIN_NEXT, MODE_END_NORMAL };
                case MODE_HOURS_FROM_THIS:
                    return new int[] { MODE_FIELD_HOUR, MODE_BEGIN_CURRENT, MODE_END_NORMAL };
                case MODE_MONTHS_FROM_NOW:
                    // Only the last two legacy codes carry the rounded end rule; every other
                    // legacy code maps to the normal end.
                    return new int[] { MODE_FIELD_MONTH, MODE_BEGIN_NOW, MODE_END_ROUNDED };
                case MODE_MONTHS_FROM_NEXT_HOUR:
                    return new int[] { MODE_FIELD_MONTH, MODE_BEGIN_NEXT_HOUR, MODE_END_ROUNDED };
                default:
                    break;
            }
        }
        
        // Digit decoding, e.g. 231: the units digit gives field 1 (minutes), 23 then gives begin 3
        // (next interval), and 2 gives end 2 (rounded). Each slot holds one decimal digit, so no
        // value above 9 can be encoded. A thousands digit is dropped: 1231 still decodes to {1, 3,
        // 2}.
        int field = mode % 10;
        mode /= 10;

        int begin = mode % 10;
        mode /= 10;

        int end = mode % 10;

        // The array order is field, begin, end; toString reads it at indices 0, 1 and 2 in that
        // order.
        return new int[] { field, begin, end };  
    }
    

    //
    // режим активации
    //

    /** минуты */
    public static final int MODE_FIELD_MINUTE = 1;

    /** часы */
    public static final int MODE_FIELD_HOUR = 2;

    /** дни */
    public static final int MODE_FIELD_DAY = 3;

    /** недели */
    public static final int MODE_FIELD_WEEK = 4;
    
    /** месяцы */
    public static final int MODE_FIELD_MONTH = 5;

    /** года */
    public static final int MODE_FIELD_YEAR = 6;

    /** сейчас */
    public static final int MODE_BEGIN_NOW = 1;

    /** из текущего */
    public static final int MODE_BEGIN_CURRENT = 2;

    /** со след. интервала */
    public static final int MODE_BEGIN_NEXT = 3;

    /** со след. часа */
    public static final int MODE_BEGIN_NEXT_HOUR = 4;

    /** с точностью до начала */
    public static final int MODE_END_NORMAL = 1;

    /** с точностью до конца */
    public static final int MODE_END_ROUNDED = 2;

    //
    // Режим деактивации
    //

    /** Действие немедленно */
    public static final int DEACTIVATE_MODE_NOW = 0;

    /** В течении дня действия */
    public static final int DEACTIVATE_MODE_DAY = 1;

    /** В течении недели действия */
    public static final int DEACTIVATE_MODE_WEEK = 2;

    /** В течении месяца действия */
    public static final int DEACTIVATE_MODE_MONTH = 3;
    
    /** В течении часа действия */
    public static final int DEACTIVATE_MODE_HOUR = 4;
    
    /** В течении года действия */
    public static final int DEACTIVATE_MODE_YEAR = 5;

    /**
     * Reactivation flag values kept in reactivationMode, which starts at off.
     */
    public static final int REACTIVATE_MODE_OFF = 0;

    public static final int REACTIVATE_MODE_ON = 1;


    private int optionId;
    /**
     * Holds the packed period code that toString passes to mode(int), so it may be a legacy code
     * or a three-digit field/begin/end code.
     */
    private int periodMode = MODE_FIELD_MINUTE;
    /**
     * Number of period units; when it is zero, toString names the unit after the start phrase
     * instead of printing a count before it.
     */
    private int periodCol;
    private String activatePeriod;
    private int deactivationMode = DEACTIVATE_MODE_NOW;
    private int chargeTypeId;
    private String chargeTypeTitle;
    /**
     * Starts at zero because toString calls compareTo on it without a null check; a null set
     * through the setter makes toString throw NullPointerException.
     */
    private BigDecimal chargeSumma = BigDecimal.ZERO;
    private boolean chargeProportional = false;
    private Date dateFrom;
    private Date dateTo;
    private int reactivationMode = REACTIVATE_MODE_OFF;

    /**
     * From here to getDeleteChargeMode each getter carries XmlAttribute, so these values are bound
     * as attributes of the mode element.
     */
    @XmlAttribute
    public int getOptionId()
    {
        return optionId;
    }

    public void setOptionId( int optionId )
    {
        this.optionId = optionId;
    }

    @XmlAttribute
    public int getPeriodMode()
    {
        return periodMode;
    }

    public void setPeriodMode( int periodMode )
    {
        this.periodMode = periodMode;
    }

    @XmlAttribute
    public int getPeriodCol()
    {
        return periodCol;
    }

    public void setPeriodCol( int periodCol )
    {
        this.periodCol = periodCol;
    }

    @XmlAttribute
    public int getDeactivationMode()
    {
        return deactivationMode;
    }
    
    public void setDeactivationMode( int deactivateMode )
    {
        this.deactivationMode = deactivateMode;
    }
    
    @XmlAttribute
    public int getChargeTypeId()
    {
        return chargeTypeId;
    }
    
    public void setChargeTypeId( int chargeTypeId )
    {
        this.chargeTypeId = chargeTypeId;
    }
    
    @XmlAttribute
    public String getChargeTypeTitle()
    {
        return chargeTypeTitle;
    }
    
    public void setChargeTypeTitle( String chargeTypeTitle )
    {
        this.chargeTypeTitle = chargeTypeTitle;
    }
    
    @XmlAttribute
    public BigDecimal getChargeSumma()
    {
        return chargeSumma;
    }

    public void setChargeSumma( BigDecimal chargeSumma )
    {
        this.chargeSumma = chargeSumma;
    }
    
    @XmlAttribute
    public boolean isChargeProportional()
    {
        return chargeProportional;
    }

    public void setChargeProportional( boolean chargeProportional )
    {
        this.chargeProportional = chargeProportional;
    }

    @XmlAttribute
    public Date getDateFrom()
    {
        return dateFrom;
    }
    
    public void setDateFrom( Date dateFrom )
    {
        this.dateFrom = dateFrom;
    }
    
    @XmlAttribute
    public Date getDateTo()
    {
        return dateTo;
    }
    
    public void setDateTo( Date dateTo )
    {
        this.dateTo = dateTo;
    }

    @XmlAttribute
    public String getModeTitle()
    {
        // The label is rebuilt on every read, so it follows any change to the title, periodMode,
        // periodCol or chargeSumma.
        return toString();
    }

    /**
     * The incoming value is discarded, so the label can't be stored, only derived through
     * toString.
     */
    public void setModeTitle( String periodModeTitle )
    {
    }

    @XmlAttribute
    public int getReactivationMode()
    {
        return reactivationMode;
    }

    public void setReactivationMode( int reactivationMode )
    {
        this.reactivationMode = reactivationMode;
    }

    public static final int DELETE_MODE_OFF = 0;

    /**
     * Удалять услугу с договора администратором. 
     */
    public static final int DELETE_MODE_ADMIN = 1;

    /**
     * Удалять услугу с договора администратором и покупателем.
     */
    public static final int DELETE_MODE_ADMIN_AND_CUSTOMER = 2;
    /**
     * Deletion stays off unless it is set to the admin or admin-and-customer value above.
     */
    private int deleteMode = DELETE_MODE_OFF;

    @XmlAttribute
    public int getDeleteMode()
    {
        return deleteMode;
    }

    public void setDeleteMode( int deleteMode )
    {
        this.deleteMode = deleteMode;
    }

    /**
     * Не списывать за активацию услуги при удалении.
     */
    public static final int DELETE_CHARGE_MODE_OFF = 0; 

    /**
     * Списывать за активацию услуги при удалении до начала её действия.
     */
    public static final int DELETE_CHARGE_MODE_BEFORE_START = 1;

    /**
     * Списывать за активацию услуги при удалении после начала её действия.
     */
    public static final int DELETE_CHARGE_MODE_AFTER_START = 2;
    /**
     * Unlike deleteMode, this field does not start at its off value: by default a deleted option
     * is charged if it is removed before it starts.
     */
    private int deleteChargeMode = DELETE_CHARGE_MODE_BEFORE_START; 

    @XmlAttribute
    public int getDeleteChargeMode()
    {
        return deleteChargeMode;
    }

    public void setDeleteChargeMode( int deleteChargeMode )
    {
        this.deleteChargeMode = deleteChargeMode;
    }

    @Override
    public String toString()
    {
        // A non-blank title inherited from IdTitle wins outright, so none of the period or charge
        // fields appear in the label in that case.
        if( Utils.notBlankString( getTitle() ) )
            return getTitle();

        int[] modeValue = mode( periodMode );
        int field = modeValue[0];
        int begin = modeValue[1];
        int end = modeValue[2];

        StringBuilder sb = new StringBuilder();

        // A non-zero count is formatted together with its unit by TimeUtils and followed by a
        // space. A field outside 1 to 6 appends no count, but the space is still added.
        if( periodCol != 0 )
        {
            switch( field )
            {
                case TariffOptionActivateMode.MODE_FIELD_MINUTE:
                    sb.append( TimeUtils.formatCount( 12, periodCol ) );
                    break;
                case TariffOptionActivateMode.MODE_FIELD_HOUR:
                    sb.append( TimeUtils.formatCount( 11, periodCol ) );
                    break;
                case TariffOptionActivateMode.MODE_FIELD_DAY:
                    // Day, week, month and year pass java.util.Calendar field constants as the
                    // unit argument to formatCount.
                    sb.append( TimeUtils.formatCount( Calendar.DAY_OF_MONTH, periodCol ) );
                    break;
                case TariffOptionActivateMode.MODE_FIELD_WEEK:
                    sb.append( TimeUtils.formatCount( Calendar.WEEK_OF_YEAR, periodCol ) );
                    break;
                case TariffOptionActivateMode.MODE_FIELD_MONTH:
                    sb.append( TimeUtils.formatCount( Calendar.MONTH, periodCol ) );
                    break;
                case TariffOptionActivateMode.MODE_FIELD_YEAR:
                    sb.append( TimeUtils.formatCount( Calendar.YEAR, periodCol ) );
                    break;
            }
            sb.append( ' ' );
        }

        // Chooses the grammatical form of the start phrase. Minute and week take the second form
        // of each phrase; every other field value, including unknown ones, takes the first.
        boolean femaleSex;
        switch( field )
        {
            case TariffOptionActivateMode.MODE_FIELD_MINUTE:
            case TariffOptionActivateMode.MODE_FIELD_WEEK:
                femaleSex = false;
                break;
            default:
                femaleSex = true;
        }
        switch( begin )
        {
            case TariffOptionActivateMode.MODE_BEGIN_NOW:
                // Begin now with a rounded end reads like begin current, so month/now/rounded
                // gives "с текущего". With a normal end it names the current moment and gets no
                // unit, because the check below excludes begin now.
                if( end == TariffOptionActivateMode.MODE_END_ROUNDED )
                {
                    sb.append( femaleSex ? "с текущего" : "с текущей" );
                }
                else
                {
                    sb.append( "с текущего момента" );
                }
                break;
            case TariffOptionActivateMode.MODE_BEGIN_CURRENT:
                sb.append( femaleSex ? "с текущего" : "с текущей" );
                break;
            case TariffOptionActivateMode.MODE_BEGIN_NEXT:
                sb.append( femaleSex ? "со следующего" : "со следующей" );
                break;
            // This phrase already names the hour, so the check below adds no unit after it,
            // whatever the field is.
            case TariffOptionActivateMode.MODE_BEGIN_NEXT_HOUR:
                sb.append( "со следующего часа" );
                break;
        }

        // The unit noun follows only when no count was printed and the start phrase ends on an
        // interval. For example, code 234 with count 0 decodes to week/next/rounded and gives "со
        // следующей недели". An unknown begin value appends the unit with no start phrase.
        if( periodCol == 0 && begin != TariffOptionActivateMode.MODE_BEGIN_NOW && begin != TariffOptionActivateMode.MODE_BEGIN_NEXT_HOUR )
        {
            switch( field )
            {
                case TariffOptionActivateMode.MODE_FIELD_MINUTE:
                    sb.append( " минуты" );
                    break;
                case TariffOptionActivateMode.MODE_FIELD_HOUR:
                    sb.append( " часа" );
                    break;
                case TariffOptionActivateMode.MODE_FIELD_DAY:
                    sb.append( " дня" );
                    break;
                case TariffOptionActivateMode.MODE_FIELD_WEEK:
                    sb.append( " недели" );
                    break;
                case TariffOptionActivateMode.MODE_FIELD_MONTH:
                    sb.append( " месяца" );
                    break;
                case TariffOptionActivateMode.MODE_FIELD_YEAR:
                    sb.append( " года" );
                    break;
            }
        }
        // compareTo, not equals, so a sum with trailing zeros such as 0.00 also counts as zero and
        // leaves the price out. A sum of 150.5 appends " за 150.5", and toPlainString prints 1E+3
        // as 1000, not in exponent form.
        if(chargeSumma.compareTo( BigDecimal.ZERO) != 0)
        {
            sb.append( " за " ).append( chargeSumma.toPlainString() );
        }
        return sb.toString();
    }

    /**
     * Unlike the getters above, this one carries no XmlAttribute annotation.
     */
    public String getActivatePeriod()
    {
        return activatePeriod;
    }

    public void setActivatePeriod( String activatePeriod )
    {
        this.activatePeriod = activatePeriod;
    }


}
