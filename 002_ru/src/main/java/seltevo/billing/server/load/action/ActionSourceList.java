/*
 * Writes each error log source from ErrorLogDao.sourceList as an item under a list element; the
 * first entry of each array becomes the id attribute and the second the title.
 */
package seltevo.billing.server.load.action;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.kernel.admin.errorlog.server.ErrorLogDao;
import seltevo.billing.server.admin.action.base.ActionBase;

/**
 * Источники ошибок журнала (list/item id, title).
 */
public class ActionSourceList
	extends ActionBase
{
	@Override
	public void doAction()
		throws Exception
	{
		Element list = createElement( rootNode, "list" );
		for( String[] source : new ErrorLogDao( con ).sourceList() )
		{
			Element item = createElement( list, "item" );
			item.setAttribute( "id", source[0] );
			item.setAttribute( "title", source[1] );
		}
	}
}
