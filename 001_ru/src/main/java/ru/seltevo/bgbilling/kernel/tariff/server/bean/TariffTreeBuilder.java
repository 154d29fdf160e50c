package ru.seltevo.bgbilling.kernel.tariff.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.kernel.base.server.DefaultContext;
import ru.seltevo.bgbilling.kernel.tariff.server.dao.TreeNode;
import ru.seltevo.bgbilling.kernel.tariff.server.event.TariffTreeModifiedEvent;
import ru.seltevo.bgbilling.server.util.ServerUtils;

/**
 * Тарифные деревья: дерево плана (tariff_tree), его поддеревья модулей (module_tariff_tree) и их узлы (mtree_node).
 */
public class TariffTreeBuilder
{
	private final Connection con;

	public TariffTreeBuilder( Connection con )
	{
		this.con = con;
	}

	/**
	 * Создаёт новое пустое дерево верхнего уровня.
	 * @return код дерева
	 */
	public int createTree()
		throws SQLException
	{
		try( PreparedStatement ps = con.prepareStatement( "INSERT INTO tariff_tree ( parent_tree ) VALUES ( 0 )", Statement.RETURN_GENERATED_KEYS ) )
		{
			ps.executeUpdate();
			return ServerUtils.lastInsertId( ps );
		}
	}

	/**
	 * @return true, если в дереве treeId уже есть поддерево модуля moduleId
	 */
	public boolean checkMtree( int treeId, int moduleId )
		throws SQLException
	{
		return getMtreeId( treeId, moduleId ) > 0;
	}

	/**
	 * @return код поддерева модуля moduleId в дереве treeId или 0, если его нет
	 */
	public int getMtreeId( int treeId, int moduleId )
		throws SQLException
	{
		try( PreparedStatement ps = con.prepareStatement( "SELECT id FROM module_tariff_tree WHERE tree_id=? AND mid=?" ) )
		{
			ps.setInt( 1, treeId );
			ps.setInt( 2, moduleId );
			try( ResultSet rs = ps.executeQuery() )
			{
				return rs.next() ? rs.getInt( 1 ) : 0;
			}
		}
	}

	/**
	 * Узлы поддерева модуля mtreeId по позиции.
	 */
	public List<TreeNode> getNodes( int mtreeId )
		throws SQLException
	{
		List<TreeNode> result = new ArrayList<>();
		// id breaks ties between nodes with equal pos, so the order stays fixed.
		try( PreparedStatement ps = con.prepareStatement( "SELECT * FROM mtree_node WHERE mtree_id=? ORDER BY pos, id" ) )
		{
			ps.setInt( 1, mtreeId );
			try( ResultSet rs = ps.executeQuery() )
			{
				while( rs.next() )
				{
					result.add( new TreeNode( rs ) );
				}
			}
		}
		return result;
	}

	/**
	 * Удаляет узел id с его дочерними узлами; узла 0 (корня дерева) в mtree_node нет - ничего не удаляется.
	 */
	public void deleteNode( int id )
		throws SQLException
	{
		try( PreparedStatement ps = con.prepareStatement( "DELETE FROM mtree_node WHERE id=?" ) )
		{
			ps.setInt( 1, id );
			// Recursion stops when nothing is deleted: node 0, a missing id, or a node already
			// removed earlier in the same walk. The last case also stops a loop in parent_node.
			if( ps.executeUpdate() == 0 )
			{
				return;
			}
		}
		// Children are looked up after their parent row is gone; they still point to it through
		// parent_node.
		List<Integer> childIds = new ArrayList<>();
		try( PreparedStatement ps = con.prepareStatement( "SELECT id FROM mtree_node WHERE parent_node=?" ) )
		{
			ps.setInt( 1, id );
			try( ResultSet rs = ps.executeQuery() )
			{
				while( rs.next() )
				{
					childIds.add( rs.getInt( 1 ) );
				}
			}
		}
		// Recursion depth equals the depth of the subtree.
		for( int childId : childIds )
		{
			deleteNode( childId );
		}
	}

	public int createMtree( int treeId, int moduleId, int parentTreeId )
		throws SQLException
	{
		try( PreparedStatement ps = con.prepareStatement( "INSERT INTO module_tariff_tree ( mid, tree_id, parent_tree, lm ) VALUES ( ?, ?, ?, ? )", Statement.RETURN_GENERATED_KEYS ) )
		{
			ps.setInt( 1, moduleId );
			ps.setInt( 2, treeId );
			ps.setInt( 3, parentTreeId );
			// lm gets the creation time in milliseconds.
			ps.setLong( 4, System.currentTimeMillis() );
			ps.executeUpdate();
			return ServerUtils.lastInsertId( ps );
		}
	}

	/**
	 * Удаляет поддерево модуля moduleId дерева treeId с его узлами.
	 * @return текст ошибки или null, если поддерево удалено
	 */
	public String deleteMtree( int treeId, int moduleId )
		throws SQLException
	{
		// A missing subtree is reported as text, not as an exception.
		if( !checkMtree( treeId, moduleId ) )
		{
			return "Поддерево для данного модуля в дереве не найдено!";
		}
		// Nodes are deleted first, because this delete finds them through the module_tariff_tree
		// row, which psTree removes.
		try( PreparedStatement psNodes = con.prepareStatement( "DELETE n FROM mtree_node AS n JOIN module_tariff_tree AS t ON n.mtree_id=t.id WHERE t.tree_id=? AND t.mid=?" );
			 PreparedStatement psTree = con.prepareStatement( "DELETE FROM module_tariff_tree WHERE tree_id=? AND mid=?" ) )
		{
			psNodes.setInt( 1, treeId );
			psNodes.setInt( 2, moduleId );
			psNodes.executeUpdate();
			psTree.setInt( 1, treeId );
			psTree.setInt( 2, moduleId );
			psTree.executeUpdate();
		}
		return null;
	}

	/**
	 * Добавляет в events по событию изменения на каждое поддерево модуля дерева treeId.
	 */
	public void getMtreeModifiedEvents( int treeId, int userId, List<TariffTreeModifiedEvent> events )
		throws SQLException
	{
		try( PreparedStatement ps = con.prepareStatement( "SELECT id, mid FROM module_tariff_tree WHERE tree_id=?" ) )
		{
			ps.setInt( 1, treeId );
			try( ResultSet rs = ps.executeQuery() )
			{
				while( rs.next() )
				{
					// contractId -1 means the event is not tied to a contract.
					events.add( new TariffTreeModifiedEvent( rs.getInt( "mid" ), -1, userId, treeId, rs.getInt( "id" ) ) );
				}
			}
		}
	}

	/**
	 * Поддеревья модулей, наследующие дерево treeId (parent_tree), - деревья персональных и дочерних тарифов -
	 * получают событие изменения после фиксации транзакции контекста.
	 * @param contractId договор или -1 - все
	 * @param moduleId модуль или -1 - все
	 */
	public void createPersonalTariffTreeUpdateEvent( int userId, int contractId, int moduleId, int treeId, DefaultContext context )
		throws SQLException
	{
		// Any moduleId of 0 or below drops the filter, not only -1. The second parameter is bound
		// only under the same condition, so the two checks must stay in step.
		try( PreparedStatement ps = con.prepareStatement( "SELECT id, mid, tree_id FROM module_tariff_tree WHERE parent_tree=?" + ( moduleId > 0 ? " AND mid=?" : "" ) ) )
		{
			ps.setInt( 1, treeId );
			if( moduleId > 0 )
			{
				ps.setInt( 2, moduleId );
			}
			try( ResultSet rs = ps.executeQuery() )
			{
				while( rs.next() )
				{
					// Each event carries the child subtree's own tree_id, not treeId.
					context.publishAfterCommit( new TariffTreeModifiedEvent( rs.getInt( "mid" ), contractId, userId, rs.getInt( "tree_id" ), rs.getInt( "id" ) ) );
				}
			}
		}
	}
}
