/*
 * Reads and writes tariff labels and their links to tariff plans. The labels form a tree in
 * tariff_label through parent_id, and tariff_label_link is a many-to-many table between labels and
 * tariff plans. Every method runs plain JDBC on the connection passed to the constructor and wraps
 * any SQLException in a BGException. No method commits or closes that connection, so the caller's
 * transaction decides what a failure undoes. Both id lookups go through the private ids helper.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffLabelItem;
import ru.seltevo.bgbilling.server.util.ServerUtils;

/**
 * Метки тарифов: дерево меток (tariff_label) и их привязка к тарифным планам (tariff_label_link).
 */
public class TariffLabelManager
{
	/**
	 * Owned by the caller: statements are closed here, but the connection never is.
	 */
	private final Connection con;

	public TariffLabelManager( Connection con )
	{
		this.con = con;
	}

	/**
	 * @return все метки с числом привязанных тарифов, по названию
	 */
	public List<TariffLabelItem> getTariffLabelItemList()
		throws BGException
	{
		try
		{
			List<TariffLabelItem> result = new ArrayList<>();
			// The LEFT JOIN keeps labels that have no linked tariff. COUNT(link.tariff_id) counts
			// only non-null matches, so such a label reports 0, not 1.
			String query = "SELECT l.id, l.title, l.parent_id, COUNT(link.tariff_id) FROM tariff_label AS l"
						   + " LEFT JOIN tariff_label_link AS link ON link.label_id=l.id GROUP BY l.id, l.title, l.parent_id ORDER BY l.title";
			try( PreparedStatement ps = con.prepareStatement( query );
				 ResultSet rs = ps.executeQuery() )
			{
				while( rs.next() )
				{
					// A NULL parent_id reads as 0 through getInt.
					TariffLabelItem item = new TariffLabelItem().setId( rs.getInt( 1 ) ).setParentId( rs.getInt( 3 ) );
					item.setTitle( rs.getString( 2 ) );
					item.setTariffLinkCount( rs.getInt( 4 ) );
					result.add( item );
				}
			}
			return result;
		}
		catch( SQLException ex )
		{
			throw new BGException( ex );
		}
	}

	public Set<Integer> getTariffLabelIds( int tariffPlanId )
		throws BGException
	{
		try
		{
			return ids( "SELECT label_id FROM tariff_label_link WHERE tariff_id=?", tariffPlanId );
		}
		catch( SQLException ex )
		{
			throw new BGException( ex );
		}
	}

	public Set<Integer> getTariffIdsByLabelId( int labelId )
		throws BGException
	{
		try
		{
			return ids( "SELECT tariff_id FROM tariff_label_link WHERE label_id=?", labelId );
		}
		catch( SQLException ex )
		{
			throw new BGException( ex );
		}
	}

	/**
	 * Заменяет метки тарифного плана.
	 */
	public void setTariffLabelIds( int tariffPlanId, Set<Integer> labelIds )
		throws BGException
	{
		try
		{
			// Delete then insert, so the new set replaces the old links instead of merging with
			// them. An empty labelIds leaves the plan with no labels. If an insert fails, the
			// delete has already run, and only the caller's transaction can roll it back.
			try( PreparedStatement ps = con.prepareStatement( "DELETE FROM tariff_label_link WHERE tariff_id=?" ) )
			{
				ps.setInt( 1, tariffPlanId );
				ps.executeUpdate();
			}
			try( PreparedStatement ps = con.prepareStatement( "INSERT INTO tariff_label_link ( tariff_id, label_id ) VALUES ( ?, ? )" ) )
			{
				// The tariff id is bound once. Each label only rebinds parameter 2 and runs its
				// own executeUpdate.
				ps.setInt( 1, tariffPlanId );
				for( int labelId : labelIds )
				{
					ps.setInt( 2, labelId );
					ps.executeUpdate();
				}
			}
		}
		catch( SQLException ex )
		{
			throw new BGException( ex );
		}
	}

	/**
	 * Метка с кодом меньше 1 добавляется, и ей ставится новый код; иначе меняются название и родитель.
	 */
	public void updateTariffLabelTreeItem( TariffLabelItem item )
		throws BGException
	{
		try
		{
			if( item == null )
			{
				return;
			}
			// Zero and negative ids both mean a new label. For example, id -1 is inserted and then
			// receives the generated key.
			boolean insert = item.getId() < 1;
			String query = insert ? "INSERT INTO tariff_label ( title, parent_id ) VALUES ( ?, ? )" : "UPDATE tariff_label SET title=?, parent_id=? WHERE id=?";
			// Generated keys are requested for both statements but read only on insert.
			try( PreparedStatement ps = con.prepareStatement( query, Statement.RETURN_GENERATED_KEYS ) )
			{
				ps.setString( 1, item.getTitle() );
				// A negative parent is written as 0; for example, parent -3 is stored as 0.
				ps.setInt( 2, Math.max( item.getParentId(), 0 ) );
				if( !insert )
				{
					ps.setInt( 3, item.getId() );
				}
				ps.executeUpdate();
				if( insert )
				{
					item.setId( ServerUtils.lastInsertId( ps ) );
				}
			}
		}
		catch( SQLException ex )
		{
			throw new BGException( ex );
		}
	}

	/**
	 * Удаляет метку с её привязками; её дочерние метки переходят к её родителю.
	 */
	public void removeTariffLabelItem( int id )
		throws BGException
	{
		try
		{
			// Children are re-parented while the label row still exists, because this UPDATE joins
			// to that row to read its parent_id. Example: for labels 1 ← 2 ← 3, removing 2 sets
			// label 3's parent to 1. If the label were deleted first, the join would match
			// nothing.
			try( PreparedStatement psChildren = con.prepareStatement( "UPDATE tariff_label AS c JOIN tariff_label AS p ON c.parent_id=p.id SET c.parent_id=p.parent_id WHERE p.id=?" );
				 PreparedStatement psLinks = con.prepareStatement( "DELETE FROM tariff_label_link WHERE label_id=?" );
				 PreparedStatement psLabel = con.prepareStatement( "DELETE FROM tariff_label WHERE id=?" ) )
			{
				// All three statements take the label id as their single parameter, so one loop
				// binds and runs them in the order listed.
				for( PreparedStatement ps : new PreparedStatement[] { psChildren, psLinks, psLabel } )
				{
					ps.setInt( 1, id );
					ps.executeUpdate();
				}
			}
		}
		catch( SQLException ex )
		{
			throw new BGException( ex );
		}
	}

	/**
	 * Runs a one-parameter query and collects its first column into a HashSet, so duplicate ids
	 * collapse and order is lost. SQLException propagates so that callers can wrap it.
	 */
	private Set<Integer> ids( String query, int id )
		throws SQLException
	{
		Set<Integer> result = new HashSet<>();
		try( PreparedStatement ps = con.prepareStatement( query ) )
		{
			ps.setInt( 1, id );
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
}
