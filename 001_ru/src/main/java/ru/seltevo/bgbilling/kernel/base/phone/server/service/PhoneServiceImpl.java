/*
 * Exposes cost-map export as a web service endpoint and hands the work to a CostMapManager.
 */
package ru.seltevo.bgbilling.kernel.base.phone.server.service;

import jakarta.jws.WebService;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.base.phone.common.service.PhoneService;
import ru.seltevo.bgbilling.kernel.base.phone.server.bean.CostMapManager;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;

@WebService( endpointInterface = "ru.seltevo.bgbilling.kernel.base.phone.common.service.PhoneService")
public class PhoneServiceImpl
        extends AbstractService
        implements PhoneService
{
    @Override
    public String exportCostMap( int costMapId, String code )
            throws BGException
    {
        // A new CostMapManager is built on every call from the service's current connection and
        // moduleId, so no manager state carries over between requests; its exported string is
        // returned through tryReturn.
        return tryReturn( ( ) -> { return new CostMapManager( getConnection(), moduleId ).exportMap( costMapId, code ); } );
    }
}
