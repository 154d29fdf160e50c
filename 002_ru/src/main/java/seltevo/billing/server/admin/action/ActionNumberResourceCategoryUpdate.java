/*
 * Creates or renames a category after checking the trimmed title. The code returned by
 * updateCategory goes into the id attribute, so the code of a new category reaches the caller.
 */
package seltevo.billing.server.admin.action;

import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.resource.server.bean.NumberResourceDao;
import seltevo.billing.server.admin.action.base.ActionBase;

/**
 * Добавление (id 0, в категорию parent_id) или переименование категории номерных ресурсов.
 */
public class ActionNumberResourceCategoryUpdate
	extends ActionBase
{
	@Override
	public void doAction()
		throws Exception
	{
		// A title made only of spaces trims to empty and is rejected.
		String title = getParameter( "title", "" ).trim();
		if( title.isEmpty() )
		{
			throw new BGMessageException( "Не указано название категории" );
		}
		int id = new NumberResourceDao( con ).updateCategory( getIntParameter( "id", 0 ), getIntParameter( "parent_id", 0 ), title );
		rootNode.setAttribute( "id", String.valueOf( id ) );
	}
}
