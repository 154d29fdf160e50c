/*
 * Deletes the time type id through TimeTypeManger, then hands a TimeTypesChangedEvent carrying the
 * user id to the context for publishing after commit.
 */
package seltevo.billing.server.tariff.action;

import ru.seltevo.bgbilling.kernel.tariff.timetype.event.TimeTypesChangedEvent;
import seltevo.billing.server.tariff.action.base.ActionBase;
import seltevo.billing.server.tariff.bean.TimeTypeManger;

public class ActionTimeTypeDelete
	extends ActionBase
{
	@Override
	public void doAction()
		throws Exception
	{
		new TimeTypeManger( con ).deleteType( getIntParameter( "id", 0 ) );
		context.publishAfterCommit( new TimeTypesChangedEvent( userId ) );
	}
}
