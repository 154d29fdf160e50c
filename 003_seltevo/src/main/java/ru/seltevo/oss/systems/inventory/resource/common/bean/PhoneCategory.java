/*
 * Models a phone number category as a TreeNode by adding a parent id, a comment and a child list
 * to IdTitle. The overrides of setId and setTitle only narrow their return type to PhoneCategory
 * so that setter chains work. setChildren alone returns void.
 */
package ru.seltevo.oss.systems.inventory.resource.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;

import java.util.List;

import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.TreeNode;

/**
 * Категория телефонных номеров. Категории образуют дерево: parentId указывает на родителя, children - вложенные.
 */
public class PhoneCategory
	extends IdTitle
	implements TreeNode<PhoneCategory>
{
	private int parentId;
	private String comment;
	private List<PhoneCategory> children;

	public PhoneCategory()
	{
	}

	public PhoneCategory( int id, String title )
	{
		super( id, title );
	}

	@Override
	public PhoneCategory setId( int id )
	{
		super.setId( id );
		return this;
	}

	@Override
	public PhoneCategory setTitle( String title )
	{
		super.setTitle( title );
		return this;
	}

	@XmlAttribute
	public int getParentId()
	{
		return parentId;
	}

	public PhoneCategory setParentId( int parentId )
	{
		this.parentId = parentId;
		return this;
	}

	@XmlElement
	public String getComment()
	{
		return comment;
	}

	public PhoneCategory setComment( String comment )
	{
		this.comment = comment;
		return this;
	}

	/**
	 * Serialized as a children wrapper holding one child element per subcategory, nested
	 * recursively. The list is returned as stored, so a caller that edits it changes this
	 * category's subtree.
	 */
	@Override
	@XmlElementWrapper(name = "children")
	@XmlElement(name = "child")
	public List<PhoneCategory> getChildren()
	{
		return children;
	}

	public void setChildren( List<PhoneCategory> children )
	{
		this.children = children;
	}
}
