/*
 * Builds a TimeType from id, the trimmed title and the raw data, rejects an empty title, and saves
 * it, where an id below 1 inserts. The response id is read from the bean after the save, so a new
 * type reports its generated key; a TimeTypesChangedEvent is then queued for after commit.
 */
package seltevo.billing.server.tariff.action;

import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.tariff.timetype.event.TimeTypesChangedEvent;
import seltevo.billing.server.tariff.action.base.ActionBase;
import seltevo.billing.server.tariff.bean.TimeType;
import seltevo.billing.server.tariff.bean.TimeTypeManger;

/**
 * Сохраняет тип времени (id 0 - новый); в ответе атрибут id.
 */
public class ActionTimeTypeUpdate
	extends ActionBase
{
	@Override
	public void doAction()
		throws Exception
	{
		TimeType type = new TimeType();
		type.setId( getIntParameter( "id", 0 ) );
		type.setTitle( getParameter( "title", "" ).trim() );
		type.setData( getParameter( "data", "" ) );
		if( type.getTitle().isEmpty() )
		{
			throw new BGMessageException( "Введите название" );
		}
		new TimeTypeManger( con ).updateType( type );
		rootNode.setAttribute( "id", String.valueOf( type.getId() ) );
		context.publishAfterCommit( new TimeTypesChangedEvent( userId ) );
	}
}
