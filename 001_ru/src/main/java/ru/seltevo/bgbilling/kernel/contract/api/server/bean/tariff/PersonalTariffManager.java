package ru.seltevo.bgbilling.kernel.contract.api.server.bean.tariff;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.TimeUtils;

/**
 * Персональные тарифы договоров (таблица contract_personal_tariff: cid - договор, tree_id - дерево
 * персонального тарифа). Дерево персонального тарифа наследует дерево тарифного плана
 * (tariff_tree.parent_tree = tariff_plan.tree_id) - это родительский тариф.
 */
public class PersonalTariffManager
{
	private final Connection con;

	public PersonalTariffManager( Connection con )
	{
		this.con = con;
	}

	/**
	 * Идентификаторы тарифных планов, от деревьев которых унаследованы деревья персональных тарифов договора,
	 * действующих на дату.
	 */
	public Set<Integer> getParentTreeTariffIds( int contractId, Date date )
		throws BGException
	{
		Set<Integer> result = new LinkedHashSet<>();
		// DISTINCT and the LinkedHashSet keep each plan id once, in the order the query returns
		// them. parent_tree>0 drops personal trees that inherit nothing. A null date1 or date2
		// leaves that side open, and both bounds are inclusive.
		String query = "SELECT DISTINCT tp.id FROM contract_personal_tariff AS cpt"
			+ " INNER JOIN tariff_tree AS tt ON tt.id=cpt.tree_id"
			+ " INNER JOIN tariff_plan AS tp ON tp.tree_id=tt.parent_tree"
			+ " WHERE cpt.cid=? AND tt.parent_tree>0 AND (cpt.date1 IS NULL OR cpt.date1<=?) AND (cpt.date2 IS NULL OR cpt.date2>=?)";
		try( PreparedStatement ps = con.prepareStatement( query ) )
		{
			java.sql.Date sqlDate = TimeUtils.convertDateToSqlDate( date );
			ps.setInt( 1, contractId );
			ps.setDate( 2, sqlDate );
			ps.setDate( 3, sqlDate );
			try( ResultSet rs = ps.executeQuery() )
			{
				while( rs.next() )
				{
					result.add( rs.getInt( 1 ) );
				}
			}
		}
		catch( SQLException ex )
		{
			// Unlike the other DAOs here, this method wraps the SQLException in a BGException.
			throw new BGException( ex );
		}
		return result;
	}
}
