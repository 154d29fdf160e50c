package ru.seltevo.bgbilling.kernel.contract.balance.common.bean;

import jakarta.xml.bind.annotation.XmlElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Узел дерева типов платежей или расходов: тип с дочерними узлами. Корень дерева создаётся без
 * типа-источника и имеет id 0.
 */
public class PaymentTypeItem
    extends BalanceBaseType
{
    /**
     * Initialised here so addChild works on a new node. setChildren replaces the list itself, so
     * passing null there makes addChild and isEmpty throw.
     */
    private List<PaymentTypeItem> children = new ArrayList<>();

    public PaymentTypeItem()
    {
    }

    /**
     * Копирует код, название, вид, редактируемость и родителя типа.
     */
    public PaymentTypeItem( BalanceBaseType type )
    {
        // Children are not copied from the source type; the node starts with an empty list.
        super( type.getId(), type.getTitle(), type.getType(), type.getEditable(), type.getParentId() );
    }

    @XmlElement
    public List<PaymentTypeItem> getChildren()
    {
        return children;
    }

    public PaymentTypeItem setChildren( List<PaymentTypeItem> children )
    {
        this.children = children;
        return this;
    }

    public void addChild( PaymentTypeItem child )
    {
        children.add( child );
    }

    /**
     * List.remove drops the first child equal by equals; if none matches, nothing changes.
     */
    public void removeChild( PaymentTypeItem child )
    {
        children.remove( child );
    }

    /**
     * True when the node has no children.
     */
    public boolean isEmpty()
    {
        return children.isEmpty();
    }
}
