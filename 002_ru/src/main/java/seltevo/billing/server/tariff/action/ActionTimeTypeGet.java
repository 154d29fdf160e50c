/*
 * Loads the time type id and writes its id, title and data as attributes of a type element; when
 * no row is found it throws a BGMessageException for the user instead of returning an empty
 * element.
 */
package seltevo.billing.server.tariff.action;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGMessageException;
import seltevo.billing.server.tariff.action.base.ActionBase;
import seltevo.billing.server.tariff.bean.TimeType;
import seltevo.billing.server.tariff.bean.TimeTypeManger;

/**
 * Тип времени id: элемент type (id, title, data).
 */
public class ActionTimeTypeGet
	extends ActionBase
{
	@Override
	public void doAction()
		throws Exception
	{
		TimeType type = new TimeTypeManger( con ).getType( getIntParameter( "id", 0 ) );
		if( type == null )
		{
			throw new BGMessageException( "Тип времени не найден" );
		}
		Element element = createElement( rootNode, "type" );
		element.setAttribute( "id", String.valueOf( type.getId() ) );
		element.setAttribute( "title", type.getTitle() );
		element.setAttribute( "data", type.getData() );
	}
}
