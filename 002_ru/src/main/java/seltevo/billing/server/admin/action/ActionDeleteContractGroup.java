package seltevo.billing.server.admin.action;

import seltevo.billing.server.admin.action.base.ActionBase;

import ru.seltevo.bgbilling.kernel.contract.api.common.event.ContractGroupModifiedEvent;
import ru.seltevo.bgbilling.kernel.contract.api.server.dao.ContractGroupDao;
import ru.seltevo.bgbilling.kernel.contract.label.common.service.ContractLabelService;
import ru.seltevo.common.Utils;

/**
 * Удаляет группы groups (коды через запятую) из всех договоров; сами группы остаются в справочнике.
 * Затем метки договоров приводятся к их группам.
 */
public class ActionDeleteContractGroup
	extends ActionBase
{
	@Override
	public void doAction()
		throws Exception
	{
		ContractGroupDao contractGroupDao = new ContractGroupDao( con );
		for( int groupId : Utils.toIntegerList( getParameter( "groups", "" ) ) )
		{
			contractGroupDao.delete( groupId );
		}
		// The event is published after commit, so listeners hear of the change only if the
		// deletions are committed.
		context.publishAfterCommit( new ContractGroupModifiedEvent( 0, userId, null, null ) );
		context.getService( ContractLabelService.class, 0 ).syncLabelAndGroupContract( 0 );
	}
}
