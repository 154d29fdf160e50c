/*
 * Outputs the directory values of list parameter pid that are marked in use, as items sorted by
 * title. Subclasses point getValuesTable at another directory table.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.admin.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.w3c.dom.Element;

/**
 * Используемые значения справочника списка pid (item: id, title) в элементе values.
 */
public class ActionListValues
	extends ActionBase
{
	@Override
	public void doAction()
		throws Exception
	{
		Element values = createElement( rootNode, "values" );
		// Rows with inUse other than 1 are left out. A missing pid is read as 0.
		try( PreparedStatement ps = con.prepareStatement( "SELECT id, title FROM " + getValuesTable() + " WHERE pid=? AND inUse=1 ORDER BY title" ) )
		{
			ps.setInt( 1, getIntParameter( "pid", 0 ) );
			try( ResultSet rs = ps.executeQuery() )
			{
				while( rs.next() )
				{
					addListItem( values, rs.getInt( 1 ), rs.getString( 2 ) );
				}
			}
		}
	}

	protected String getValuesTable()
	{
		return "contract_parameter_type_7_values";
	}
}
