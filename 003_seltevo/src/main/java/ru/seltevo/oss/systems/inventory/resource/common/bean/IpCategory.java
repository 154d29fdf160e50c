/*
 * Models an IP resource category as a tree node by adding a parent id, a comment and a child list
 * to IdTitle. setId and setTitle are overridden only to return IpCategory, so a chain of setters
 * keeps the subtype. setChildren returns void, unlike the other setters.
 */
package ru.seltevo.oss.systems.inventory.resource.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;

import java.util.List;

import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.Node;

/**
 * Категория ip-ресурсов. Категории образуют дерево: parentId указывает на родителя, children - вложенные.
 */
public class IpCategory
	extends IdTitle
	implements Node<IpCategory>
{
	private int parentId;
	private String comment;
	private List<IpCategory> children;

	public IpCategory()
	{
	}

	public IpCategory( int id, String title )
	{
		super( id, title );
	}

	@Override
	public IpCategory setId( int id )
	{
		super.setId( id );
		return this;
	}

	@Override
	public IpCategory setTitle( String title )
	{
		super.setTitle( title );
		return this;
	}

	@XmlAttribute
	public int getParentId()
	{
		return parentId;
	}

	public IpCategory setParentId( int parentId )
	{
		this.parentId = parentId;
		return this;
	}

	@XmlElement
	public String getComment()
	{
		return comment;
	}

	public IpCategory setComment( String comment )
	{
		this.comment = comment;
		return this;
	}

	/**
	 * Written as a children element with one child element per subcategory, and each child nests
	 * its own children the same way. A whole subtree therefore travels in one XML document.
	 */
	@Override
	@XmlElementWrapper(name = "children")
	@XmlElement(name = "child")
	public List<IpCategory> getChildren()
	{
		return children;
	}

	public void setChildren( List<IpCategory> children )
	{
		this.children = children;
	}
}
