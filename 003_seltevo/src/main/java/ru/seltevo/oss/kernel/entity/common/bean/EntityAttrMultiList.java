/*
 * Multi-select list attribute with type MULTILIST: a list of IdTitle entries, each an item id with
 * its title. JAXB writes them inside a "values" wrapper with one "value" element per entry. Only
 * titles reach the text form, so two entries titled A and B print as "A, B" and their ids are
 * dropped.
 */
package ru.seltevo.oss.kernel.entity.common.bean;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import ru.seltevo.common.model.IdTitle;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;

/**
 * Атрибут-мультисписок: выбранные элементы списка (код и название каждого).
 */
public class EntityAttrMultiList
    extends EntityAttr
{
    /**
     * Empty by default; the constructor and setter store the caller's list itself, and a null list
     * prints as an empty string.
     */
    private List<IdTitle> values = new ArrayList<>();

    protected EntityAttrMultiList()
    {
        super(EntitySpecAttrType.MULTILIST);
    }

    public EntityAttrMultiList(int entityId, int entitySpecAttrId, List<IdTitle> values)
    {
        super(EntitySpecAttrType.MULTILIST, entityId, entitySpecAttrId);
        this.values = values;
    }

    @XmlElementWrapper(name = "values")
    @XmlElement(name = "value")
    public List<IdTitle> getValues()
    {
        return values;
    }

    public EntityAttrMultiList setValues(List<IdTitle> values)
    {
        this.values = values;
        return this;
    }

    @Override
    public String toString()
    {
        // Titles in selection order, comma separated; no selection gives an empty string.
        return values == null ? "" : values.stream().map(IdTitle::getTitle).collect(Collectors.joining(", "));
    }
}
