package ru.seltevo.bgbilling.kernel.base.phone.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.TreeNode;

/**
 * Данные кода географического деления.
 *
 *
 * @param <N> тип ноды
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class AbstractGeographicCode<N extends AbstractGeographicCode<N>> extends IdTitle implements TreeNode<N>
{
    /**
     * код
     */
    protected String code;

    /**
     * префикс кода
     */
    protected String prefix;

    /**
     * подкод (для кодов типа xxxx(yyy-zzz))
     */
    protected String[] range;

    /**
     * дочерние узлы
     */
    protected List<N> children;

    // Exposed under the short attribute names c, d and dt by the getters below.
    private String comment;
    private int destinationId;
    private String destination;

    /**
     * Конструктор по умолчанию
     */
    public AbstractGeographicCode()
    {
    }

    /**
     * Получение кода
     * @return код
     */
    public String getCode()
    {
        return code;
    }

    /**
     * Получение префикса кода
     * @return префикс кода
     */
    public String getPrefix()
    {
        return prefix;
    }

    /**
     * Получение подкода
     * @return подкод
     */
    public String[] getRange()
    {
        return range;
    }

    // Accepts digits, then parentheses around two digit groups joined by a hyphen, with optional
    // spaces. Example: "495(100-199)" gives prefix "495" and range ["100","199"].
    private static final Pattern pattern = Pattern.compile("^(\\d+)\\s*\\(\\s*(\\d+)\\s*-\\s*(\\d+)\\s*\\)$");

    /**
     * Установка кода географического деления.
     *
     * @param code код географического деления
     * @return текущий объект
     */
    public AbstractGeographicCode<N> setCode( String code )
    {
        this.code = code;
        // Only codes ending in ")" are parsed as ranges; any other code, even a non-numeric one,
        // becomes its own prefix. A null code throws NullPointerException here.
        if( code.endsWith(")") ) {
            Matcher m = pattern.matcher(code);
            if( !m.matches() ) {
                // Throws after code is already assigned, so on failure the object keeps the new
                // code but the old prefix and range.
                throw new IllegalArgumentException(code);
            }
            prefix = m.group(1);
            range = new String[] { m.group(2), m.group(3) };
        }
        else {
            prefix = code;
            range = null;
        }
        return this;
    }

    @Override
    public List<N> getChildren()
    {
        return children;
    }

    /**
     * Установка дочерних узлов текущего кода географического деления
     * @param children дочерние узлы
     */
    public void setChildren( List<N> children )
    {
        this.children = children;
    }

    /**
     * Получение ИД зоны
     * @return ИД зоны.
     */
    @XmlAttribute(name = "d")
    public int getDestinationId()
    {
        return destinationId;
    }

    /**
     * Установка ИД зоны
     * @param destinationId зоны.
     */
    public void setDestinationId( int destinationId )
    {
        this.destinationId = destinationId;
    }

    /**
     * Получение названия зоны
     * @return названия зоны.
     */
    @XmlAttribute(name = "dt")
    public String getDestination()
    {
        return destination;
    }

    /**
     * Установка названия зоны
     * @param destination название зоны.
     */
    public void setDestination( String destination )
    {
        this.destination = destination;
    }

    /**
     * Получение комментария
     * @return комментарий.
     */
    @XmlAttribute(name = "c")
    public String getComment()
    {
        return comment;
    }

    /**
     * Установка комментария
     * @param comment комментарий.
     */
    public void setComment( String comment )
    {
        this.comment = comment;
    }

    /**
     * Добавление дочернего элемента в список дочерних элементов текущего узла
     * @param child дочерный элемент
     */
    public void addChild( N child )
    {
        // The children list is created only on the first add; before that getChildren returns
        // null.
        if( children == null ) {
            children = new ArrayList<>();
        }
        children.add( child );
    }

    /**
     * Поиск узла по указанному коду
     * @param code код
     * @return найденный узел или ближайший подходящий предок
     */
    public N findCode(String code)
    {
        if( this.code.equals(code) )
            return (N)this;

        if( children != null) {
            final int size = children.size();
            for(int i=0;i<size; ++i) {
                final N child = children.get(i);
                if( matches(code, child) )
                    return child.findCode(code);
            }
        }
        return (N)this;
    }

    // Yields this node, then each first matching child in turn, down to the deepest match. It
    // always yields at least the root, and it does not stop when the exact code is found.
    public Iterable<N> findCodeIterator(final String code)
    {
        final N root = (N)this;
        return new Iterable<N>() {
            @Override
            public Iterator<N> iterator()
            {
                return new Iterator<N>() {
                    private N next = root;

                    @Override
                    public boolean hasNext()
                    {
                        return next!=null;
                    }

                    @Override
                    public N next()
                    {
                        // Returns the current node and moves the cursor to its first matching
                        // child. Calling next after hasNext returns false throws
                        // NullPointerException.
                        N next = this.next;
                        if( next.children != null) {
                            final int size = next.children.size();
                            for(int i=0;i<size; ++i) {
                                N child = next.children.get(i);
                                if( matches(code, child) ) {
                                    this.next = child;
                                    return next;
                                }
                            }
                        }
                        // подходящего дочернего узла нет - обход завершён
                        this.next = null;
                        return next;
                    }

                    @Override
                    public void remove()
                    {
                        throw new UnsupportedOperationException();
                    }
                };
            }
        };
    }

    /**
     * Получение пути указанного кода
     * @param code код
     * @return путь кода
     */
    public N[] findCodePath( String code )
    {
        List<N> result = new ArrayList<>();

        findCodePath( code, result );

        // Creates the array with this node's runtime class, so toArray can store nodes of the
        // concrete type.
        N[] r = (N[])Array.newInstance( getClass(), result.size() );

        r = result.toArray( r );

        return r;
    }

    // Adds this node and then recurses into the first matching child. It stops at an exact code
    // match or when no child matches.
    void findCodePath( String code, List<N> path )
    {
        path.add( (N)this );

        if( this.code.equals(code) )
            return;

        if( children != null) {
            final int size = children.size();
            for(int i=0;i<size; ++i) {
                N child = children.get(i);
                if( matches(code, child) ) {
                    child.findCodePath( code, path );
                    return;
                }
            }
        }
    }

    /**
     * Метод для проверки соответствия указанного кода и дочернего префикса
     * @param code код
     * @param child дочерний префикс
     * @return <code>true</code> - если код соответствует префиксу, <code>false</code> в другом случае
     */
    protected static boolean matches( final String code, final AbstractGeographicCode<?> child )
    {
        // First checks the prefix. For a range child it then compares, as strings, the digits
        // right after the prefix that are as long as range[0]. Example: prefix "495" with range
        // 100-199 gives "4951507" → "150", which matches, and "49520" → too short, which does not.
        if( code.startsWith( child.prefix ) ) {
            if( child.range != null ) {
                int length = child.prefix.length() + child.range[0].length();
                if( code.length() < length )
                    return false;
                String suffix = code.substring( child.prefix.length(), length );
                // The comparison is lexicographic; it agrees with numeric order only when both
                // bounds have the same length.
                if( suffix.compareTo( child.range[0] ) < 0 || suffix.compareTo( child.range[1] ) > 0 )
                    return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public String toString()
    {
        return code;
    }
}
