/*
 * Job entry point that reads reserveId from the current JobContext parameters and asks a
 * ReserveService to close that reserve.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.server.dao;

import java.util.concurrent.Callable;

import ru.seltevo.bgbilling.kernel.contract.balance.common.service.ReserveService;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Utils;
import ru.seltevo.oss.kernel.job.server.JobContext;

public class ReserveJob implements Callable<Object>
{
    @Override
    public Object call() throws Exception
    {
        JobContext context = JobContext.get();

        ParameterMap map = context.getJobParams();

        int reserveId = Utils.parseInt(map.get("reserveId"), -1);

        // The -1 fallback and this check keep zero or negative ids from reaching the service. The
        // job always returns null.
        if (reserveId > 0)
        {
            context.newService(ReserveService.class, 0).closeReserve(reserveId);
        }

        return null;
    }
}
