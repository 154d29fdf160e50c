package ru.seltevo.bgbilling.kernel.tariff.server.dao;

/**
 * Узел дерева модуля (строка mtree_node) при копировании дерева тарифного плана.
 */
public class TreeNode
{
	public int id;
	public int parentNodeId;
	public String type;
	public String data;
	public int pos;
}
