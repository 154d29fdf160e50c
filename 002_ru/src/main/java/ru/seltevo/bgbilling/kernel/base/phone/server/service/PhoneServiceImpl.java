/*
 * Web service endpoint that exports a cost map as text by handing the map id and code to a
 * CostMapManager built on the current connection and module, with tryReturn wrapping the call.
 */
package ru.seltevo.bgbilling.kernel.base.phone.server.service;

import jakarta.jws.WebService;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.base.phone.common.service.PhoneService;
import ru.seltevo.bgbilling.kernel.base.phone.server.bean.CostMapManager;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;

@WebService( endpointInterface = "ru.seltevo.bgbilling.kernel.base.phone.common.service.PhoneService" )
public class PhoneServiceImpl
    extends AbstractService
    implements PhoneService
{
    @Override
    public String exportCostMap( int costMapId, String code ) throws BGException
    {
        return tryReturn( () ->
        {
            return new CostMapManager( getConnection(), moduleId ).exportMap( costMapId, code );
        } );
    }
}
