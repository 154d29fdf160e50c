/*
 * Web service endpoint for setting and clearing the reserve on a number. Each call builds a
 * NumberResourceDao over the connection from AbstractService and runs it inside tryCall.
 */
package ru.seltevo.bgbilling.kernel.resource.server.service;

import java.util.Date;

import jakarta.jws.WebService;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.resource.common.service.NumberResourceService;
import ru.seltevo.bgbilling.kernel.resource.server.bean.NumberResourceDao;

@WebService( endpointInterface = "ru.seltevo.bgbilling.kernel.resource.common.service.NumberResourceService" )
public class NumberResourceServiceImpl
	extends AbstractService
	implements NumberResourceService
{
	@Override
	public void setReserveDate( int resourceId, Date date, String comment )
		throws BGException
	{
		tryCall( () -> new NumberResourceDao( getConnection() ).setReserve( resourceId, date, comment ) );
	}

	@Override
	public void removeReserveDate( int resourceId )
		throws BGException
	{
		// Clearing passes a null date, which makes the DAO blank the comment as well.
		tryCall( () -> new NumberResourceDao( getConnection() ).setReserve( resourceId, null, null ) );
	}
}
