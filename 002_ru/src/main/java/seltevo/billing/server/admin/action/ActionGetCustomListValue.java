/*
 * Lists contracts whose list parameter pid holds free text instead of a directory entry. Each
 * matching parameter row becomes one row, sorted by contract title and then by that text.
 * Subclasses run the same query on another table by overriding getParameterTable.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.admin.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.w3c.dom.Element;

/**
 * Договоры, у которых в параметре-списке pid вместо значения справочника записано своё значение:
 * table/data/row (contract_id, contract_title, custom_value).
 */
public class ActionGetCustomListValue
	extends ActionBase
{
	@Override
	public void doAction()
		throws Exception
	{
		Element data = createElement( createElement( rootNode, "table" ), "data" );
		// The LEFT JOIN keeps parameter rows that have no contract row; their title comes back
		// null and becomes an empty string below. The condition val<=0 with a non-empty
		// custom_value selects rows that carry only their own text.
		try( PreparedStatement ps = con.prepareStatement( "SELECT p.cid, c.title, p.custom_value FROM " + getParameterTable() + " AS p"
			+ " LEFT JOIN contract AS c ON c.id=p.cid WHERE p.pid=? AND p.val<=0 AND p.custom_value<>'' ORDER BY c.title, p.custom_value" ) )
		{
			ps.setInt( 1, getIntParameter( "pid", 0 ) );
			try( ResultSet rs = ps.executeQuery() )
			{
				while( rs.next() )
				{
					Element row = createElement( data, "row" );
					row.setAttribute( "contract_id", String.valueOf( rs.getInt( 1 ) ) );
					row.setAttribute( "contract_title", rs.getString( 2 ) != null ? rs.getString( 2 ) : "" );
					row.setAttribute( "custom_value", rs.getString( 3 ) );
				}
			}
		}
	}

	protected String getParameterTable()
	{
		return "contract_parameter_type_7";
	}
}
