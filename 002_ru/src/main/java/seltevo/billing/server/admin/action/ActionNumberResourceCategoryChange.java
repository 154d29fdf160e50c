/*
 * Moves the numbers whose codes are listed in ids into category category_id through
 * NumberResourceDao.updateCategory. ids is parsed with Utils.toIntegerList, and a missing
 * category_id is passed as 0.
 */
package seltevo.billing.server.admin.action;

import ru.seltevo.bgbilling.kernel.resource.server.bean.NumberResourceDao;
import ru.seltevo.common.Utils;
import seltevo.billing.server.admin.action.base.ActionBase;

/**
 * Перенос номеров ids в категорию category_id.
 */
public class ActionNumberResourceCategoryChange
	extends ActionBase
{
	@Override
	public void doAction()
		throws Exception
	{
		new NumberResourceDao( con ).updateCategory( Utils.toIntegerList( getParameter( "ids", "" ) ), getIntParameter( "category_id", 0 ) );
	}
}
