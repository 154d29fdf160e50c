/*
 * Deletes the numbers whose codes are listed in parameter id, parsed into a list of integers.
 * Nothing is written to the reply.
 */
package seltevo.billing.server.admin.action;

import ru.seltevo.bgbilling.kernel.resource.server.bean.NumberResourceDao;
import ru.seltevo.common.Utils;
import seltevo.billing.server.admin.action.base.ActionBase;

/**
 * Удаление номеров по списку кодов id.
 */
public class ActionNumberResourceDelete
	extends ActionBase
{
	@Override
	public void doAction()
		throws Exception
	{
		new NumberResourceDao( con ).delete( Utils.toIntegerList( getParameter( "id", "" ) ) );
	}
}
