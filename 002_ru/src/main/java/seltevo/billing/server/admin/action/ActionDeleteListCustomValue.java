/*
 * Deletes, from the table named by getParameterTable, every row of list parameter pid whose val is
 * zero or below and whose custom_value equals customValue.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.admin.action.base.ActionBase;

import java.sql.PreparedStatement;

/**
 * Удаляет своё значение customValue параметра-списка pid из всех договоров.
 */
public class ActionDeleteListCustomValue
	extends ActionBase
{
	@Override
	public void doAction()
		throws Exception
	{
		try( PreparedStatement ps = con.prepareStatement( "DELETE FROM " + getParameterTable() + " WHERE pid=? AND val<=0 AND custom_value=?" ) )
		{
			ps.setInt( 1, getIntParameter( "pid", 0 ) );
			ps.setString( 2, getParameter( "customValue", "" ) );
			ps.executeUpdate();
		}
	}

	/**
	 * Protected, so a subclass can run the same delete on another table.
	 */
	protected String getParameterTable()
	{
		return "contract_parameter_type_7";
	}
}
