/*
 * Outputs the contracts that used number id, one row per use, from NumberResourceDao.useHistory.
 */
package seltevo.billing.server.admin.action;

import java.util.Date;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.kernel.resource.server.bean.NumberResourceDao;
import seltevo.billing.server.admin.action.base.ActionBase;

/**
 * История использования номера id договорами: table/data/row (contract, period).
 */
public class ActionNumberResourceUseHistory
	extends ActionBase
{
	@Override
	public void doAction()
		throws Exception
	{
		Element data = createElement( createElement( rootNode, "table" ), "data" );
		// Each entry is cast as [contract title, start date, end date], so the DAO must return
		// those types in that order. The period text comes from ActionNumberResourceList.period.
		for( Object[] use : new NumberResourceDao( con ).useHistory( getIntParameter( "id", 0 ) ) )
		{
			Element row = createElement( data, "row" );
			row.setAttribute( "contract", (String)use[0] );
			row.setAttribute( "period", ActionNumberResourceList.period( (Date)use[1], (Date)use[2] ) );
		}
	}
}
