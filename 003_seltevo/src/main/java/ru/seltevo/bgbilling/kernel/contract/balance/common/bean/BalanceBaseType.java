/*
 * Base for charge and payment type directory entries: an id and title from IdTitle plus a kind
 * code, an editable flag and an optional parent id, so types can form a tree. Setters return this
 * so subclasses can override them with a narrower return type.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.IdTitle;

/**
 * Базовый класс для типов начислений и платежей.
 */
@XmlType
@XmlSeeAlso( { IdTitle.class } )
public class BalanceBaseType
		extends IdTitle
{
	public final static int TYPE_LEAF = 0;
	public final static int TYPE_BRANCH = 1;
	public final static int TYPE_ALL = -1;

	public final static int TYPE_EDITABLE = 0;
	public final static int TYPE_UNEDITABLE = 1;

	protected int type;
	// True by default, so a type built with the no-arg constructor counts as editable.
	protected boolean editable = true;
	// Null when there is no parent; it is boxed so that null stays distinct from id 0.
	protected Integer parentId = null;

	public BalanceBaseType()
	{
		super();
	}

	public BalanceBaseType( int id, String title, int type, boolean editable, Integer parentId )
	{
		super( id, title );
		this.type = type;
		this.editable = editable;
		this.parentId = parentId;
	}

	@XmlAttribute
	public int getType()
	{
		return type;
	}

	@XmlAttribute
	public boolean getEditable()
	{
		return editable;
	}

	@XmlAttribute
	public Integer getParentId()
	{
		return parentId;
	}

	public BalanceBaseType setType( int type )
	{
		this.type = type;
		return this;
	}

	public BalanceBaseType setEditable( boolean editable )
	{
		this.editable = editable;
		return this;
	}

	public BalanceBaseType setParentId( Integer parentId )
	{
		this.parentId = parentId;
		return this;
	}
}
