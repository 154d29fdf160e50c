/*
 * Holds a domain as a node of a tree built on AbstractTreeNode, with an id, parent id, title and
 * free-text comment, and registers it as a directory item served by DomainService. The setters
 * return Domain so they chain.
 */
package ru.seltevo.oss.kernel.directories.domain.common.bean;

import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItem;
import ru.seltevo.common.model.AbstractTreeNode;
import ru.seltevo.common.model.TreeNode;
import ru.seltevo.oss.kernel.directories.domain.common.event.DomainModifiedEvent;
import ru.seltevo.oss.kernel.directories.domain.common.service.DomainService;

@DirectoryItem(eventClass = DomainModifiedEvent.class, serviceClass = DomainService.class)
public class Domain extends AbstractTreeNode<Domain> implements TreeNode<Domain>
{
	/**
	 * Fixed serialization id; changing it breaks deserialization of Domain objects serialized
	 * earlier.
	 */
	private static final long serialVersionUID = -3088993789338273319L;

	private String comment;


	public String getComment()
	{
		return comment;
	}


	@Override
	public Domain setId( int id )
	{
		super.setId( id );
		return this;
	}

	@Override
	public Domain setParentId( int parentId )
	{
		super.setParentId( parentId );
		return this;
	}

	@Override
	public Domain setTitle( String title )
	{
		super.setTitle( title );
		return this;
	}

	public Domain setComment( String comment )
	{
		this.comment = comment;
		return this;
	}
}
