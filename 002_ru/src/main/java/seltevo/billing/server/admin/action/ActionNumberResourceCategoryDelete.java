/*
 * Deletes the category with code id through NumberResourceDao.deleteCategory. A missing id is
 * passed as 0, and nothing is written to the reply.
 */
package seltevo.billing.server.admin.action;

import ru.seltevo.bgbilling.kernel.resource.server.bean.NumberResourceDao;
import seltevo.billing.server.admin.action.base.ActionBase;

/**
 * Удаление пустой категории номерных ресурсов.
 */
public class ActionNumberResourceCategoryDelete
	extends ActionBase
{
	@Override
	public void doAction()
		throws Exception
	{
		new NumberResourceDao( con ).deleteCategory( getIntParameter( "id", 0 ) );
	}
}
