/*
 * Represents a contract label as a node in a label tree: it links to its parent by id, holds its
 * children in a list, and is ordered among its siblings by sortPosition through compareTo. The
 * children list is created on the first addChild, so a leaf may return null from getChildren;
 * isEmpty treats null and empty alike. Setters return the item for chaining, and the flags and
 * counts are sent as XML attributes.
 */
package ru.seltevo.bgbilling.kernel.contract.label.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.ArrayList;
import java.util.List;

import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.TreeNode;

public class ContractLabelItem
    extends IdTitle
    implements TreeNode<ContractLabelItem>, Comparable<ContractLabelItem>
{
    /**
     * Starts at -1. addChild and removeChild never touch it, so the caller must keep it matching
     * the node that actually holds this child.
     */
    private int parentId = -1;
    private int contractLinkCount = 0;
    private boolean selected = false;
    private ContractLabelType contractLabelType = null;
    private List<ContractLabelItem> children;
    private int sortPosition;
    private String comment;
    private boolean forbiddenEdit;

    /**
     * Adds without checking for duplicates, so adding the same child twice lists it twice.
     */
    public void addChild( ContractLabelItem child )
    {
        if( children == null )
        {
            children = new ArrayList<>();
        }
        children.add( child );
    }

    /**
     * Compares only sortPosition, using comparisons rather than subtraction so that extreme values
     * cannot overflow; for positions 3 and 5 it returns -1. Labels with equal positions compare as
     * 0 even when their ids differ, so a sorted set would keep only one of them.
     */
    @Override
    public int compareTo( ContractLabelItem o )
    {
        if( this.getSortPosition() > o.getSortPosition() )
            return 1;
        else if( this.getSortPosition() < o.getSortPosition() )
            return -1;
        else
            return 0;
    }

    @Override
    public List<ContractLabelItem> getChildren()
    {
        return children;
    }

    @XmlAttribute
    public String getComment()
    {
        return comment;
    }

    @XmlAttribute
    public ContractLabelType getContractLabelType()
    {
        return contractLabelType;
    }

    @XmlAttribute
    public int getContractLinkCount()
    {
        return contractLinkCount;
    }

    @XmlAttribute
    public int getParentId()
    {
        return parentId;
    }

    @XmlAttribute
    public int getSortPosition()
    {
        return sortPosition;
    }

    public boolean isEmpty()
    {
        return children == null || children.isEmpty();
    }

    @XmlAttribute
    public boolean isForbiddenEdit()
    {
        return forbiddenEdit;
    }

    @XmlAttribute
    public boolean isSelected()
    {
        return selected;
    }

    /**
     * List.remove drops the first element equal to child by equals. On a null list it does nothing
     * and still returns this.
     */
    public ContractLabelItem removeChild( ContractLabelItem child )
    {
        if( children != null )
        {
            children.remove( child );
        }
        return this;

    }

    public ContractLabelItem setChildren( List<ContractLabelItem> children )
    {
        this.children = children;
        return this;
    }

    public ContractLabelItem setComment( String comment )
    {
        this.comment = comment;
        return this;
    }

    public ContractLabelItem setContractLabelType( ContractLabelType contractLabelType )
    {
        this.contractLabelType = contractLabelType;
        return this;
    }

    public ContractLabelItem setContractLinkCount( int contractLinkCount )
    {
        this.contractLinkCount = contractLinkCount;
        return this;
    }

    public ContractLabelItem setForbiddenEdit( boolean forbiddenEdit )
    {
        this.forbiddenEdit = forbiddenEdit;
        return this;
    }

    @Override
    public ContractLabelItem setId( int id )
    {
        super.setId( id );
        return this;
    }

    public ContractLabelItem setParentId( int parentId )
    {
        this.parentId = parentId;
        return this;
    }

    public ContractLabelItem setSelected( boolean selected )
    {
        this.selected = selected;
        return this;
    }

    public ContractLabelItem setSortPosition( int sortPosition )
    {
        this.sortPosition = sortPosition;
        return this;
    }

    @Override
    public ContractLabelItem setTitle( String title )
    {
        super.setTitle( title );
        return this;
    }
}
