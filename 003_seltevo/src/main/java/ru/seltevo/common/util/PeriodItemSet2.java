package ru.seltevo.common.util;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * Binds the generic period set to items that carry an Integer id. All id-based queries go through
 * converter.
 */
public abstract class PeriodItemSet2<I extends PeriodItemSet2.PeriodItem>
    extends AbstractPeriodItemSet2<I>
{
    private final Function<I, Integer> converter;

    /**
     * Элемент множества
     * @see PeriodItemSet2
     */
    public static class PeriodItem
        extends AbstractPeriodItemSet2.PeriodItem
    {
        public final Integer id;

        public PeriodItem( Integer id, Date timeFrom, Date timeTo )
        {
            super( timeFrom, timeTo );
            this.id = id;
        }

        public PeriodItem( Integer id, long timeFrom, long timeTo )
        {
            super( timeFrom, timeTo );
            this.id = id;
        }
    }

    final class DefaultConverter
        implements Function<I, Integer>
    {
        @Override
        public Integer apply( I o )
        {
            return o.id;
        }
    }

    /**
     * Конструктор
     * @param entryList список элементов
     */
    public PeriodItemSet2( final List<I> entryList )
    {
        super( entryList );
        // The default converter returns the public id field of the item.
        this.converter = new DefaultConverter();
    }

    protected PeriodItemSet2( final I[] entries )
    {
        super( entries );
        this.converter = new DefaultConverter();
    }

    /**
     * Конструктор с указанным способом получения id элемента
     * @param entryList список элементов
     * @param converter функция получения id элемента
     */
    public PeriodItemSet2( final List<I> entryList, final Function<I, Integer> converter )
    {
        super( entryList );
        // This converter decides which ids contains, ids and map compare against. It is not used
        // by isCoincide.
        this.converter = converter;
    }

    protected PeriodItemSet2( final I[] entries, final Function<I, Integer> converter )
    {
        super( entries );
        this.converter = converter;
    }

    @Override
    protected boolean isCoincide( I item, I other )
    {
        // Items match only if both the id and the exact bounds in milliseconds are equal. The id
        // must not be null, and it is read directly, not through converter.
        return
            other.id.equals( item.id ) &&
            other.timeFrom == item.timeFrom &&
            other.timeTo == item.timeTo;
    }

    /**
     * Проверка наличия элементов с указанными id в указанный момент времени
     * @param time время
     * @param ids проверяемые id 
     * @return результат проверки
     */
    public boolean contains( Date time, Set<Integer> ids )
    {
        return super.contains( converter, time, ids );
    }

    protected boolean contains( long millis, Set<Integer> ids )
    {
        return super.contains( converter, millis, ids );
    }

    /**
     * Проверка наличия всех элементов с указанными id в указанный момент времени
     * @param time время
     * @param ids проверяемые id 
     * @return результат проверки
     */
    protected boolean containsAll( Date time, Set<Integer> ids )
    {
        return super.containsAll( converter, time, ids );
    }

    /**
     * Множество id элементов в указанный период
     * @param timeFrom дата начала
     * @param timeTo дата окончания
     * @return множество id
     */
    protected Set<Integer> ids( Date timeFrom, Date timeTo )
    {
        return super.ids( converter, timeFrom, timeTo );
    }

    /**
     * Множество id элементов в указанный период
     * @param millisFrom дата начала (в миллисекундах)
     * @param millisTo дата окончания (в миллисекундах)
     * @return множество id
     */
    protected Set<Integer> ids( long millisFrom, long millisTo )
    {
        return super.ids( converter, millisFrom, millisTo );
    }

    protected Set<Integer> ids( long millis )
    {
        return super.ids( converter, millis );
    }

    /**
     * 
     * @param timeFrom дата начала
     * @param timeTo дата окончания
     * @return словарь id = элемент
     */
    protected Map<Integer, I> map( long timeFrom, long timeTo )
    {
        return super.map( converter, timeFrom, timeTo );
    }
}
