/*
 * Lists every time type as list/item entries (id, title), in the title order returned by
 * TimeTypeManger.getTypeList.
 */
package seltevo.billing.server.tariff.action;

import org.w3c.dom.Element;

import seltevo.billing.server.tariff.action.base.ActionBase;
import seltevo.billing.server.tariff.bean.TimeType;
import seltevo.billing.server.tariff.bean.TimeTypeManger;

/**
 * Список типов времени: list/item (id, title).
 */
public class ActionTimeTypeList
	extends ActionBase
{
	@Override
	public void doAction()
		throws Exception
	{
		Element list = createElement( rootNode, "list" );
		for( TimeType type : new TimeTypeManger( con ).getTypeList() )
		{
			addListItem( list, type.getId(), type.getTitle() );
		}
	}
}
