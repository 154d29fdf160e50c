package ru.seltevo.common.model;

import java.util.List;

/**
 * Узел дерева, который знает только своих детей; null или пустой список - лист.
 */
public interface TreeNode<N> {
	/**
	 * Nodes hold no parent link, so finding a node's parent means searching from the root.
	 */
	List<N> getChildren();
}
