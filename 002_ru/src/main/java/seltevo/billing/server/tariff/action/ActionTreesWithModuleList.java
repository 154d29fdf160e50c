/*
 * Lists, as list/item entries (id, title) sorted by title, the tariff plans whose tree has a
 * module_tariff_tree row for module mid.
 */
package seltevo.billing.server.tariff.action;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.w3c.dom.Element;

import seltevo.billing.server.tariff.action.base.ActionBase;

/**
 * Тарифные планы, в дереве которых есть поддерево модуля mid: list/item (id, title).
 */
public class ActionTreesWithModuleList
	extends ActionBase
{
	@Override
	public void doAction()
		throws Exception
	{
		Element list = createElement( rootNode, "list" );
		// DISTINCT removes repeated plans when several module_tariff_tree rows with the same
		// tree_id match mid.
		String query = "SELECT DISTINCT tp.id, tp.title FROM tariff_plan AS tp JOIN module_tariff_tree AS mtt ON mtt.tree_id=tp.tree_id"
					   + " WHERE mtt.mid=? ORDER BY tp.title";
		try( PreparedStatement ps = con.prepareStatement( query ) )
		{
			ps.setInt( 1, getIntParameter( "mid", 0 ) );
			try( ResultSet rs = ps.executeQuery() )
			{
				while( rs.next() )
				{
					addListItem( list, rs.getInt( 1 ), rs.getString( 2 ) );
				}
			}
		}
	}
}
