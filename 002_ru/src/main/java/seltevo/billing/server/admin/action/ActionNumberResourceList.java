/*
 * Lists the numbers returned by NumberResourceDao.list for the given filters as table rows, with
 * dates shown as dd.MM.yyyy. The package-visible helpers format and period are also used by the
 * use history action.
 */
package seltevo.billing.server.admin.action;

import java.util.Date;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.kernel.resource.server.bean.NumberResourceDao;
import ru.seltevo.common.TimeUtils;
import seltevo.billing.server.admin.action.base.ActionBase;

/**
 * Номера категории category_id с отбором по состоянию status на дату on_date и границам
 * from_number - to_number: table/data/row.
 */
public class ActionNumberResourceList
	extends ActionBase
{
	@Override
	public void doAction()
		throws Exception
	{
		Element data = createElement( createElement( rootNode, "table" ), "data" );
		// status defaults to any. The date and both number bounds are passed as read, so each is
		// null when absent.
		for( NumberResourceDao.Row row : new NumberResourceDao( con ).list( getIntParameter( "category_id", 0 ), getParameter( "status", "any" ),
			getDateParameter( "on_date" ), getParameter( "from_number" ), getParameter( "to_number" ) ) )
		{
			Element element = createElement( data, "row" );
			element.setAttribute( "id", String.valueOf( row.id ) );
			element.setAttribute( "number", row.number );
			element.setAttribute( "period", period( row.date1, row.date2 ) );
			element.setAttribute( "contract", row.contract );
			// With no first use date, use_period is left empty instead of showing " - ".
			element.setAttribute( "use_period", row.useDate1 != null ? period( row.useDate1, row.useDate2 ) : "" );
			element.setAttribute( "reserve_date", format( row.reserveDate ) );
			element.setAttribute( "reserve_comment", row.reserveComment );
		}
	}

	static String format( Date date )
	{
		return date != null ? TimeUtils.format( date, "dd.MM.yyyy" ) : "";
	}

	/**
	 * A null date prints as empty on its side: a set start with a null end gives "dd.MM.yyyy - ".
	 */
	static String period( Date date1, Date date2 )
	{
		return format( date1 ) + " - " + format( date2 );
	}
}
