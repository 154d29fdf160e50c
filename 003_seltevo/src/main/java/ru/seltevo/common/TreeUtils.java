package ru.seltevo.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.seltevo.common.model.Node;

/**
 * Функции работы с деревьями.
 */
public class TreeUtils
{
	/**
	 * Строит дерево из плоского списка по parentId: элемент становится потомком элемента списка с id,
	 * равным его parentId, а элементы без такого родителя (parentId 0 или неизвестный) - потомками root.
	 * Порядок потомков - порядок списка. Списки потомков создаются при необходимости.
	 * @return root
	 */
	public static <N extends Node<N>> N tree( List<N> list, N root )
	{
		// The index is built first, so a parent may come after its child in the list. A repeated
		// id keeps the last element with that id.
		Map<Integer, N> byId = new HashMap<>();
		for( N node : list )
			byId.put( node.getId(), node );

		for( N node : list )
		{
			N parent = byId.get( node.getParentId() );
			// A node whose parentId is its own id goes under root, so no node becomes its own
			// child.
			if( parent == null || parent == node )
				parent = root;
			List<N> children = parent.getChildren();
			if( children == null )
			{
				children = new ArrayList<>();
				parent.setChildren( children );
			}
			children.add( node );
		}
		return root;
	}
}
