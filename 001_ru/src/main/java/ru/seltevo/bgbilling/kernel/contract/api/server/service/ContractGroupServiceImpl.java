/*
 * Checks a contract group and writes it through ContractGroupDao. It then publishes a change event
 * that holds both the previous and the new group, and asks the label service to bring its tree
 * back in line with the group directory.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.service;

import jakarta.jws.WebService;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractGroup;
import ru.seltevo.bgbilling.kernel.contract.api.common.event.ContractGroupModifiedEvent;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractGroupService;
import ru.seltevo.bgbilling.kernel.contract.api.server.dao.ContractGroupDao;
import ru.seltevo.bgbilling.kernel.contract.label.common.service.ContractLabelService;

@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractGroupService")
public class ContractGroupServiceImpl
	extends AbstractService
	implements ContractGroupService
{
	/**
	 * Группа - бит маски договора, поэтому её код от 0 до 62; строки группы ещё нет - она создаётся.
	 * После записи элементы групп в дереве меток приводятся к справочнику групп.
	 */
	@Override
	public void contractGroupUpdate( ContractGroup contractGroup )
		throws BGException
	{
		// A null group, a missing title or an id outside 0..62 fails before any database work. For
		// example, id 63 or id -1 is rejected here.
		if( contractGroup == null || contractGroup.getTitle() == null || contractGroup.getId() < 0 || contractGroup.getId() > 62 )
		{
			throw new BGIllegalArgumentException();
		}
		tryCall( () -> {
			ContractGroupDao contractGroupDao = new ContractGroupDao( getConnection() );
			// The old group is read before the write, so the event can carry both states of the
			// same id.
			ContractGroup oldGroup = contractGroupDao.get( contractGroup.getId() );
			contractGroupDao.update( contractGroup );
			// The event is queued for after commit, so listeners are not told about a change that
			// is later rolled back.
			context.publishAfterCommit( new ContractGroupModifiedEvent( 0, userId, oldGroup, contractGroup ) );
		} );
		// This call sits outside the tryCall lambda and runs once the update step has finished.
		context.getService( ContractLabelService.class, 0 ).syncLabelAndGroupDirectory();
	}
}
