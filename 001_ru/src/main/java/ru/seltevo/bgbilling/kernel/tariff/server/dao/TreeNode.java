/*
 * A holder with public fields for one mtree_node row. The ResultSet constructor reads the current
 * row by column name, so the query must return id, parent_node, type, data and pos.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.dao;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Узел дерева модуля (строка mtree_node).
 */
public class TreeNode
{
	public int id;
	public int parentNodeId;
	public String type;
	public String data;
	public int pos;

	public TreeNode()
	{
	}

	public TreeNode( ResultSet rs )
		throws SQLException
	{
		id = rs.getInt( "id" );
		parentNodeId = rs.getInt( "parent_node" );
		type = rs.getString( "type" );
		data = rs.getString( "data" );
		pos = rs.getInt( "pos" );
	}
}
