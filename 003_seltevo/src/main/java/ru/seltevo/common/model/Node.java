package ru.seltevo.common.model;

import java.util.List;

/**
 * Узел дерева, собираемого по ссылке на родителя: parentId указывает на id родительского узла,
 * дочерние узлы проставляются снаружи через setChildren.
 */
public interface Node<N> extends Idable {
	List<N> getChildren();

	void setChildren(List<N> children);

	/**
	 * In TreeUtils.tree, 0 or an id missing from the list puts the node under root.
	 */
	int getParentId();
}
