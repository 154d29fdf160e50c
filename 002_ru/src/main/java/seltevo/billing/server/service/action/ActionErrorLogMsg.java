/*
 * Returns the full text of one error log entry, looked up by id and date1, as a text node of a
 * message element; a null message produces an empty element.
 */
package seltevo.billing.server.service.action;

import ru.seltevo.bgbilling.kernel.admin.errorlog.server.ErrorLogDao;
import ru.seltevo.common.XMLUtils;
import seltevo.billing.server.admin.action.base.ActionBase;

/**
 * Полный текст ошибки id журнала месяца даты date1 - в элементе message.
 */
public class ActionErrorLogMsg
	extends ActionBase
{
	@Override
	public void doAction()
		throws Exception
	{
		String message = new ErrorLogDao( con ).getMessage( getIntParameter( "id", 0 ), getDateParameter( "date1" ) );
		XMLUtils.createTextNode( createElement( rootNode, "message" ), message != null ? message : "" );
	}
}
