/*
 * Adds a numeric type code, a history flag and a comment to IdTitle's id and title. getTypeName
 * turns the code into a readable name through EntitySpecAttrType. The static toTypeMap groups a
 * list of these specs by their type code.
 */
package ru.seltevo.oss.kernel.entity.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.seltevo.common.model.IdTitle;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;

/**
 * Абстрактная сущность для спецификации (описания) дополнительных параметров, настраиваемых пользователем.
 */
public class AbstractSpecAttr
    extends IdTitle
{
    private int type;
    private boolean history;
    private String comment;

    @XmlElement
    public String getComment()
    {
        return comment;
    }

    @XmlAttribute
    public int getType()
    {
        return type;
    }

    public String getTypeName()
    {
        return getTypeName(type);
    }

    public String getTypeName(int type)
    {
        // When the lookup yields no constant for the code, the text "unknown" is returned instead
        // of failing.
        return EntitySpecAttrType.optEntitySpecAttrType(type).map(a->a.getTypeName()).orElse("unknown");
    }

    @XmlAttribute
    public boolean isHistory()
    {
        return history;
    }

    public AbstractSpecAttr setComment(String comment)
    {
        this.comment = comment;
        return this;
    }

    public AbstractSpecAttr setHistory(boolean history)
    {
        this.history = history;
        return this;
    }

    public AbstractSpecAttr setType(int type)
    {
        this.type = type;
        return this;
    }

    /**
     * Input order is kept inside each group. For example, types [1, 2, 1] for a, b and c give
     * {1=[a, c], 2=[b]}. A type with no specs gets no key, and an empty list gives an empty map.
     */
    public static <A extends AbstractSpecAttr> Map<Integer, List<A>> toTypeMap(final List<A> entitySpecAttrList)
    {
        final Map<Integer, List<A>> result = new HashMap<>();
        for (final A sa : entitySpecAttrList)
        {
            List<A> list = result.get(sa.getType());
            // The first spec of a type creates and stores that type's list, and later specs of the
            // same type reuse it.
            if (list == null)
                result.put(sa.getType(), list = new ArrayList<>());
            list.add(sa);
        }
        return result;
    }
}
