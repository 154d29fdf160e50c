/*
 * Base for tree entities that hold a parent id and a child list, which JAXB writes as child
 * elements inside a children wrapper. toList flattens a subtree in pre-order, with each node
 * before its descendants.
 */
package ru.seltevo.common.model;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlElements;
import jakarta.xml.bind.annotation.XmlTransient;

import java.util.ArrayList;
import java.util.List;

import ru.seltevo.oss.kernel.entity.common.bean.Entity;

public abstract class AbstractTreeNode<N extends AbstractTreeNode<N>> extends Entity implements Node<N> {
	@XmlTransient
	protected int parentId;
	@XmlTransient
	protected List<N> children;

	@Override
	@XmlElementWrapper(name = "children")
	@XmlElements(@XmlElement(name = "child"))
	public List<N> getChildren() {
		return children;
	}

	@Override
	public void setChildren(List<N> child) {
		this.children = child;
	}

	@Override
	@XmlAttribute
	public int getParentId() {
		return parentId;
	}

	public AbstractTreeNode<?> setParentId(final int parentId) {
		this.parentId = parentId;
		return this;
	}

	public List<N> toList() {
		List<N> resultList = new ArrayList<>();
		// Casting this to N assumes the subclass declares itself as N; the start node becomes the
		// first entry in the list.
		getInternalItems((N) this, resultList);
		return resultList;
	}

	private void getInternalItems(final N item, final List<N> resultList) {
		resultList.add(item);
		final List<N> items = item.getChildren();
		// A null child list is treated like an empty one and ends that branch.
		if (items != null && !items.isEmpty()) {
			for (N el : items)
				getInternalItems(el, resultList);
		}
	}
}
