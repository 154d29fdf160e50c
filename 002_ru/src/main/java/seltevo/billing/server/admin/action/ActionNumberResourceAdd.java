/*
 * Adds the numbers given in the numbers text to a category from a start date through
 * NumberResourceDao. The number added is returned in the count attribute.
 */
package seltevo.billing.server.admin.action;

import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.resource.server.bean.NumberResourceDao;
import seltevo.billing.server.admin.action.base.ActionBase;

/**
 * Добавление номеров numbers в категорию category_id с даты date.
 */
public class ActionNumberResourceAdd
	extends ActionBase
{
	@Override
	public void doAction()
		throws Exception
	{
		int categoryId = getIntParameter( "category_id", 0 );
		// A missing or non-positive category, or a missing date, fails with a user message before
		// any database call.
		if( categoryId <= 0 || getDateParameter( "date" ) == null )
		{
			throw new BGMessageException( "Не указаны категория или дата" );
		}
		int count = new NumberResourceDao( con ).add( categoryId, getDateParameter( "date" ), getParameter( "numbers", "" ) );
		rootNode.setAttribute( "count", String.valueOf( count ) );
	}
}
