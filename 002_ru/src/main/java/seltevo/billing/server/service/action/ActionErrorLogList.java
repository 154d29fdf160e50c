/*
 * Serves the error log viewer in two modes chosen by the mid parameter. Without mid, or with a
 * negative value, only services is filled: a placeholder -1, the kernel as 0, then every row of
 * the module table in id order. With mid, rows for that module come from ErrorLogDao.list,
 * filtered by source and by the date1 and date2 parameters and paged by the request's Page. Both
 * elements are created first, so in each mode the client receives one of them empty.
 */
package seltevo.billing.server.service.action;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.kernel.admin.errorlog.server.ErrorLogDao;
import ru.seltevo.common.model.Page;
import seltevo.billing.server.admin.action.base.ActionBase;

/**
 * Журнал ошибок (ErrorLogViewerPanel): без параметра mid - только список модулей (services, первый - -1: не выбран),
 * с mid - ошибки модуля за период date1-date2 по источнику sourceid, постранично (errorMessages).
 */
public class ActionErrorLogList
	extends ActionBase
{
	@Override
	public void doAction()
		throws Exception
	{
		Element services = createElement( rootNode, "services" );
		Element errorMessages = createElement( rootNode, "errorMessages" );

		// The default of -1 sends a request without mid into the module-list branch.
		int moduleId = getIntParameter( "mid", -1 );
		if( moduleId < 0 )
		{
			// пункт -1 клиент выбирает после загрузки списка: модуль ещё не выбран
			Element none = createElement( services, "item" );
			none.setAttribute( "id", "-1" );
			none.setAttribute( "title", "-- выберите модуль --" );
			Element kernel = createElement( services, "item" );
			kernel.setAttribute( "id", "0" );
			kernel.setAttribute( "title", "Ядро" );
			try( PreparedStatement ps = con.prepareStatement( "SELECT id, title FROM module ORDER BY id" );
				 ResultSet rs = ps.executeQuery() )
			{
				while( rs.next() )
				{
					Element item = createElement( services, "item" );
					item.setAttribute( "id", rs.getString( 1 ) );
					item.setAttribute( "title", rs.getString( 2 ) );
				}
			}
			// Returning here skips the log query and leaves errorMessages empty.
			return;
		}

		Page page = getPage();
		// Times come out as day.month.year hours:minutes:seconds on a 24-hour clock; the formatter
		// is local to this call.
		SimpleDateFormat format = new SimpleDateFormat( "dd.MM.yyyy HH:mm:ss" );
		for( ErrorLogDao.Entry entry : new ErrorLogDao( con ).list( moduleId, getIntParameter( "sourceid", 0 ),
			getDateParameter( "date1" ), getDateParameter( "date2" ), page ) )
		{
			Element row = createElement( errorMessages, "row" );
			row.setAttribute( "id", String.valueOf( entry.id ) );
			row.setAttribute( "time", format.format( entry.time ) );
			row.setAttribute( "source", entry.source );
			row.setAttribute( "title", entry.title );
		}
		// The Page object that was passed to the list call is written as attributes on
		// errorMessages after the rows.
		setPageAttribute( errorMessages, page );
	}
}
