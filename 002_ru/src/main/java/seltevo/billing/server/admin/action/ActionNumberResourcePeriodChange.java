/*
 * Sets the period date1 to date2 for the numbers listed in ids through
 * NumberResourceDao.updatePeriod. Both dates are passed as read, null when absent, and nothing is
 * returned.
 */
package seltevo.billing.server.admin.action;

import ru.seltevo.bgbilling.kernel.resource.server.bean.NumberResourceDao;
import ru.seltevo.common.Utils;
import seltevo.billing.server.admin.action.base.ActionBase;

/**
 * Новый период действия date1 - date2 номеров ids.
 */
public class ActionNumberResourcePeriodChange
	extends ActionBase
{
	@Override
	public void doAction()
		throws Exception
	{
		new NumberResourceDao( con ).updatePeriod( Utils.toIntegerList( getParameter( "ids", "" ) ), getDateParameter( "date1" ), getDateParameter( "date2" ) );
	}
}
