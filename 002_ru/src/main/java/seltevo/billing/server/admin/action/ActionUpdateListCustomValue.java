/*
 * Replaces a free-text value of list parameter pid with a directory value in every contract row
 * that holds it. When no id is given, the value is first added to the directory. addValue and
 * getParameterTable are hooks that the multi-list subclass overrides.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.admin.action.base.ActionBase;

import java.sql.PreparedStatement;

import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterListItem;
import ru.seltevo.bgbilling.kernel.contract.api.common.event.ContractParameterListItemModifiedEvent;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.parameter.ContractParameterListItemDao;

/**
 * Заменяет своё значение customValue параметра-списка pid во всех договорах значением справочника id;
 * при id <= 0 значение title сначала добавляется в справочник.
 */
public class ActionUpdateListCustomValue
	extends ActionBase
{
	@Override
	public void doAction()
		throws Exception
	{
		int pid = getIntParameter( "pid", 0 );
		int id = getIntParameter( "id", 0 );
		String customValue = getParameter( "customValue", "" );
		// This check runs before addValue, so a missing parameter or empty text never adds a
		// directory entry.
		if( pid <= 0 || customValue.isEmpty() )
		{
			throw new BGMessageException( "Не выбраны параметр и значение" );
		}
		if( id <= 0 )
		{
			id = addValue( pid, getParameter( "title", "" ).trim() );
		}
		// Only rows with val<=0 and exactly this text are changed. Each gets val=id and its text
		// cleared, so running again with the same text changes nothing.
		try( PreparedStatement ps = con.prepareStatement( "UPDATE " + getParameterTable() + " SET val=?, custom_value='' WHERE pid=? AND val<=0 AND custom_value=?" ) )
		{
			ps.setInt( 1, id );
			ps.setInt( 2, pid );
			ps.setString( 3, customValue );
			ps.executeUpdate();
		}
	}

	/**
	 * @return код нового значения справочника параметра pid
	 */
	protected int addValue( int pid, String title )
		throws Exception
	{
		ContractParameterListItem item = new ContractParameterListItem( 0, pid, title, true );
		new ContractParameterListItemDao( con, pid ).update( item );
		// The event is published after commit, so listeners see it only when the transaction
		// succeeds.
		context.publishAfterCommit( new ContractParameterListItemModifiedEvent( 0, userId, null, item ) );
		return item.getId();
	}

	protected String getParameterTable()
	{
		return "contract_parameter_type_7";
	}
}
