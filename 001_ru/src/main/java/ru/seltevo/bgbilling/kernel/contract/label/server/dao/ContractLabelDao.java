/*
 * Reads and edits the tree of contract labels and the links between labels and contracts, using
 * the one JDBC connection it is given. Labels are loaded flat, in sort and title order, and
 * assembled into a tree in memory. Edits run as single-row SQL, and deleting a node first collects
 * all of its descendants. A separate sync keeps a category of group items in step with the active
 * contract groups. It also links each contract to the items of the groups whose bits are set in
 * its gr mask.
 */
package ru.seltevo.bgbilling.kernel.contract.label.server.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractGroup;
import ru.seltevo.bgbilling.kernel.contract.api.server.dao.ContractGroupDao;
import ru.seltevo.bgbilling.kernel.contract.label.common.bean.ContractLabelItem;
import ru.seltevo.bgbilling.kernel.contract.label.common.bean.ContractLabelType;
import ru.seltevo.bgbilling.server.util.ServerUtils;

/**
 * Дерево меток договоров (contract_label: type - порядковый номер {@link ContractLabelType}, у узлов
 * верхнего уровня parent_id = -1, у элементов групп group_id - код группы договоров) и метки
 * договоров (contract_label_link).
 */
public class ContractLabelDao
{
	/** Категория элементов групп договоров. */
	public static final int GROUP_CATEGORY_ID = 100;

	private final Connection con;

	public ContractLabelDao( Connection con )
	{
		this.con = con;
	}

	public List<ContractLabelItem> getContractLabelItemList( boolean calcCount )
		throws BGException
	{
		try
		{
			return getContractLabelItemListImpl( calcCount );
		}
		catch( SQLException ex )
		{
			// The public wrapper turns SQL errors into BGException; getTree and the other methods
			// pass SQLException on unchanged.
			throw new BGException( ex );
		}
	}

	private List<ContractLabelItem> getContractLabelItemListImpl( boolean calcCount )
		throws SQLException
	{
		// Counts are queried only on request; otherwise getOrDefault gives every item a count of
		// 0.
		Map<Integer, Integer> counts = new HashMap<>();
		if( calcCount )
		{
			try( PreparedStatement ps = con.prepareStatement( "SELECT label_id, COUNT(*) FROM contract_label_link GROUP BY label_id" );
				 ResultSet rs = ps.executeQuery() )
			{
				while( rs.next() )
				{
					counts.put( rs.getInt( 1 ), rs.getInt( 2 ) );
				}
			}
		}

		List<ContractLabelItem> result = new ArrayList<>();
		try( PreparedStatement ps = con.prepareStatement( "SELECT * FROM contract_label ORDER BY sort, title" );
			 ResultSet rs = ps.executeQuery() )
		{
			while( rs.next() )
			{
				// The type column is used as an index into ContractLabelType.values(), so it must
				// hold a valid ordinal of that enum.
				ContractLabelType type = ContractLabelType.values()[rs.getInt( "type" )];
				int id = rs.getInt( "id" );
				result.add( new ContractLabelItem()
					.setId( id )
					.setTitle( rs.getString( "title" ) )
					.setComment( rs.getString( "comment" ) )
					.setParentId( rs.getInt( "parent_id" ) )
					.setSortPosition( rs.getInt( "sort" ) )
					.setContractLabelType( type )
					// элементы групп и их категория строятся по справочнику групп
					.setForbiddenEdit( type == ContractLabelType.GROUP_ITEM || id == GROUP_CATEGORY_ID )
					.setContractLinkCount( counts.getOrDefault( id, 0 ) ) );
			}
		}
		return result;
	}

	public ContractLabelItem getTree()
		throws SQLException
	{
		Map<Integer, ContractLabelItem> map = new HashMap<>();
		List<ContractLabelItem> list = getContractLabelItemListImpl( false );
		for( ContractLabelItem item : list )
		{
			map.put( item.getId(), item );
		}
		// Root with id 0 that exists only in memory and is never stored in the table.
		ContractLabelItem root = new ContractLabelItem().setId( 0 ).setTitle( "Метки договоров" ).setContractLabelType( ContractLabelType.LABEL );
		for( ContractLabelItem item : list )
		{
			// An item whose parent id matches no row, such as -1 at the top level, is placed under
			// the root; children keep the sort and title order of the list.
			map.getOrDefault( item.getParentId(), root ).addChild( item );
		}
		return root;
	}

	public List<Integer> getContractLabelIds( int contractId )
		throws SQLException
	{
		List<Integer> result = new ArrayList<>();
		try( PreparedStatement ps = con.prepareStatement( "SELECT label_id FROM contract_label_link WHERE contract_id=? ORDER BY label_id" ) )
		{
			ps.setInt( 1, contractId );
			try( ResultSet rs = ps.executeQuery() )
			{
				while( rs.next() )
				{
					result.add( rs.getInt( 1 ) );
				}
			}
		}
		return result;
	}

	public void setContractLabelIds( int contractId, List<Integer> labelIds )
		throws SQLException
	{
		// Replaces the whole set: the old links are deleted first, so a null or empty list simply
		// clears the contract's labels.
		try( PreparedStatement ps = con.prepareStatement( "DELETE FROM contract_label_link WHERE contract_id=?" ) )
		{
			ps.setInt( 1, contractId );
			ps.executeUpdate();
		}
		if( labelIds != null && !labelIds.isEmpty() )
		{
			// INSERT IGNORE skips rows that the table rejects under its keys instead of failing
			// the batch.
			try( PreparedStatement ps = con.prepareStatement( "INSERT IGNORE INTO contract_label_link (contract_id, label_id) VALUES (?, ?)" ) )
			{
				for( Integer labelId : labelIds )
				{
					ps.setInt( 1, contractId );
					ps.setInt( 2, labelId );
					ps.addBatch();
				}
				ps.executeBatch();
			}
		}
	}

	public int getContractCountByLabel( int labelId )
		throws SQLException
	{
		try( PreparedStatement ps = con.prepareStatement( "SELECT COUNT(*) FROM contract_label_link WHERE label_id=?" ) )
		{
			ps.setInt( 1, labelId );
			try( ResultSet rs = ps.executeQuery() )
			{
				return rs.next() ? rs.getInt( 1 ) : 0;
			}
		}
	}

	/**
	 * Создаёт (id <= 0, без типа - метка) или изменяет узел; тип существующего узла не меняется.
	 */
	public void updateContractLabelTreeItem( ContractLabelItem item )
		throws SQLException
	{
		if( item.getId() <= 0 )
		{
			// A new node without a type becomes a label item; the generated id and the type used
			// are written back into the item.
			ContractLabelType type = item.getContractLabelType() != null ? item.getContractLabelType() : ContractLabelType.LABEL_ITEM;
			// New nodes are stored with group_id -1; only group items get a real group id.
			try( PreparedStatement ps = con.prepareStatement( "INSERT INTO contract_label (parent_id, title, comment, type, sort, group_id) VALUES (?, ?, ?, ?, ?, -1)",
				Statement.RETURN_GENERATED_KEYS ) )
			{
				ps.setInt( 1, item.getParentId() );
				ps.setString( 2, item.getTitle() );
				ps.setString( 3, item.getComment() != null ? item.getComment() : "" );
				ps.setInt( 4, type.ordinal() );
				ps.setInt( 5, item.getSortPosition() );
				ps.executeUpdate();
				item.setId( ServerUtils.lastInsertId( ps ) );
				item.setContractLabelType( type );
			}
		}
		else
		{
			try( PreparedStatement ps = con.prepareStatement( "UPDATE contract_label SET parent_id=?, title=?, comment=?, sort=? WHERE id=?" ) )
			{
				ps.setInt( 1, item.getParentId() );
				ps.setString( 2, item.getTitle() );
				ps.setString( 3, item.getComment() != null ? item.getComment() : "" );
				ps.setInt( 4, item.getSortPosition() );
				ps.setInt( 5, item.getId() );
				ps.executeUpdate();
			}
		}
	}

	/**
	 * Удаляет узел, вложенные в него узлы и их привязки к договорам.
	 */
	public void removeContractLabelItem( int id )
		throws SQLException
	{
		// Breadth-first walk from id over a parent-to-children map. ids.add returns false for a
		// node already seen, so no node is queued twice and the walk ends even if parent links
		// form a loop. Example: nodes 5 → 7 → 9 with id 5 give ids {5, 7, 9}.
		Set<Integer> ids = new HashSet<>();
		ids.add( id );
		Map<Integer, List<Integer>> children = new HashMap<>();
		for( ContractLabelItem item : getContractLabelItemListImpl( false ) )
		{
			children.computeIfAbsent( item.getParentId(), k -> new ArrayList<>() ).add( item.getId() );
		}
		List<Integer> queue = new ArrayList<>( ids );
		while( !queue.isEmpty() )
		{
			for( int child : children.getOrDefault( queue.remove( 0 ), List.of() ) )
			{
				if( ids.add( child ) )
				{
					queue.add( child );
				}
			}
		}
		// Nodes are deleted in hash-set order, not tree order; for each node its links go before
		// its row.
		for( int labelId : ids )
		{
			delete( labelId );
		}
	}

	private void delete( int labelId )
		throws SQLException
	{
		try( PreparedStatement ps = con.prepareStatement( "DELETE FROM contract_label_link WHERE label_id=?" ) )
		{
			ps.setInt( 1, labelId );
			ps.executeUpdate();
		}
		try( PreparedStatement ps = con.prepareStatement( "DELETE FROM contract_label WHERE id=?" ) )
		{
			ps.setInt( 1, labelId );
			ps.executeUpdate();
		}
	}

	/**
	 * Элемент группы в категории {@link #GROUP_CATEGORY_ID} на каждую активную группу договоров (с её
	 * названием); элементы групп, ставших неактивными, удаляются.
	 */
	public void syncLabelAndGroupDirectory()
		throws SQLException
	{
		// INSERT IGNORE creates the category with the fixed id 100 only once; an existing row with
		// that id is left unchanged, including its title.
		try( PreparedStatement ps = con.prepareStatement( "INSERT IGNORE INTO contract_label (id, parent_id, title, comment, type, sort, group_id) VALUES (?, -1, ?, '', ?, 0, -1)" ) )
		{
			ps.setInt( 1, GROUP_CATEGORY_ID );
			ps.setString( 2, "Группы договоров" );
			ps.setInt( 3, ContractLabelType.LABEL.ordinal() );
			ps.executeUpdate();
		}

		// Maps group id to the label id of its group item. Entries are removed as active groups
		// are matched, so whatever is left at the end belongs to groups that are no longer active.
		Map<Integer, Integer> labelByGroup = new HashMap<>();
		try( PreparedStatement ps = con.prepareStatement( "SELECT id, group_id FROM contract_label WHERE type=?" ) )
		{
			ps.setInt( 1, ContractLabelType.GROUP_ITEM.ordinal() );
			try( ResultSet rs = ps.executeQuery() )
			{
				while( rs.next() )
				{
					labelByGroup.put( rs.getInt( 2 ), rs.getInt( 1 ) );
				}
			}
		}

		for( ContractGroup group : new ContractGroupDao( con ).getEnableGroupList() )
		{
			Integer labelId = labelByGroup.remove( group.getId() );
			if( labelId != null )
			{
				// An existing item takes the group's current title and comment and is moved back
				// under the category.
				try( PreparedStatement ps = con.prepareStatement( "UPDATE contract_label SET title=?, comment=?, parent_id=? WHERE id=?" ) )
				{
					ps.setString( 1, group.getTitle() );
					ps.setString( 2, group.getComment() != null ? group.getComment() : "" );
					ps.setInt( 3, GROUP_CATEGORY_ID );
					ps.setInt( 4, labelId );
					ps.executeUpdate();
				}
			}
			else
			{
				// A new group item gets the group id both as its sort position and as group_id,
				// which the contract sync uses as the bit number in gr.
				try( PreparedStatement ps = con.prepareStatement( "INSERT INTO contract_label (parent_id, title, comment, type, sort, group_id) VALUES (?, ?, ?, ?, ?, ?)" ) )
				{
					ps.setInt( 1, GROUP_CATEGORY_ID );
					ps.setString( 2, group.getTitle() );
					ps.setString( 3, group.getComment() != null ? group.getComment() : "" );
					ps.setInt( 4, ContractLabelType.GROUP_ITEM.ordinal() );
					ps.setInt( 5, group.getId() );
					ps.setInt( 6, group.getId() );
					ps.executeUpdate();
				}
			}
		}

		// Leftover items, for inactive or removed groups, are deleted together with their contract
		// links.
		for( int labelId : labelByGroup.values() )
		{
			delete( labelId );
		}
	}

	/**
	 * Привязывает договор (contractId <= 0 - каждый договор) к элементам групп, в которых он состоит
	 * (бит группы в contract.gr), и отвязывает от остальных элементов групп.
	 */
	public void syncLabelAndGroupContract( int contractId )
		throws BGException
	{
		try
		{
			syncLabelAndGroupContractImpl( contractId );
		}
		catch( SQLException ex )
		{
			throw new BGException( ex );
		}
	}

	private void syncLabelAndGroupContractImpl( int contractId )
		throws SQLException
	{
		// A positive contractId narrows both statements to that contract and binds a second
		// parameter; otherwise every contract is synced.
		String contractFilter = contractId > 0 ? " AND c.id=?" : "";
		// Unlinks group items whose bit is clear in the contract's gr mask. For example, group_id
		// 3 tests 1<<3 = 8, and a contract with gr 10 (binary 1010) keeps that link because 10 & 8
		// = 8.
		try( PreparedStatement ps = con.prepareStatement( "DELETE l FROM contract_label_link AS l"
			+ " JOIN contract_label AS cl ON cl.id=l.label_id JOIN contract AS c ON c.id=l.contract_id"
			+ " WHERE cl.type=? AND (c.gr & (1<<cl.group_id))=0" + contractFilter ) )
		{
			ps.setInt( 1, ContractLabelType.GROUP_ITEM.ordinal() );
			if( contractId > 0 )
			{
				ps.setInt( 2, contractId );
			}
			ps.executeUpdate();
		}
		// Links every group item whose bit is set. INSERT IGNORE skips rows the table rejects
		// under its keys, so links that already exist do not fail the statement.
		try( PreparedStatement ps = con.prepareStatement( "INSERT IGNORE INTO contract_label_link (contract_id, label_id)"
			+ " SELECT c.id, cl.id FROM contract AS c JOIN contract_label AS cl ON cl.type=? AND (c.gr & (1<<cl.group_id))<>0"
			+ " WHERE 1=1" + contractFilter ) )
		{
			ps.setInt( 1, ContractLabelType.GROUP_ITEM.ordinal() );
			if( contractId > 0 )
			{
				ps.setInt( 2, contractId );
			}
			ps.executeUpdate();
		}
	}
}
